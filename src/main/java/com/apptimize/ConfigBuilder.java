/*
 * Builds ConfigData values. It copies every field of a starting config, lays the non-null fields
 * of later configs over them through merge, and can add a user id to the properties map. create
 * starts from ConfigData.DEFAULT, and build makes a new ConfigData from the current fields. The
 * list and map fields are shared by reference with the configs they came from; the one exception
 * is withUserId, which replaces the properties map with a copy before writing to it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder {
    /**
     * Property key under which withUserId stores the id; set once by the static initializer.
     */
    private static final String userIdKey;
    private Long key = null;
    private Long version = null;
    private Long timeout = null;
    private Long limit = null;
    private List<String> tags = null;
    private List<String> filters = null;
    private List<String> exclusions = null;
    private List<String> sources = null;
    private Map<String, String> properties = null;

    static {
        // Computes userIdKey by XOR-ing each character with a mask chosen by its position mod 5,
        // then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        int end = length;
        char[] buffer = chars;
        int state;
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int offset = position;
                while (true) {
                    char c = work[offset];
                    int mask;
                    switch (position % 5) {
                        case 0:
                            mask = 69;
                            break;
                        case 1:
                            mask = 74;
                            break;
                        case 2:
                            mask = 53;
                            break;
                        case 3:
                            mask = 118;
                            break;
                        default:
                            mask = 2;
                            break;
                    }
                    work[offset] = (char) (c ^ mask);
                    position++;
                    if ((end = end) != 0) {
                        break;
                    }
                    work = buffer;
                    offset = end;
                }
                state = 1;
                continue;
            }
            if ((end = end) <= position) {
                String text = new String(buffer).intern();
                int remaining = end;
                userIdKey = text;
                break;
            }
            state = 0;
        }
    }

    public ConfigBuilder(ConfigData config) {
        this.key = config.key;
        this.version = config.version;
        this.timeout = config.timeout;
        this.limit = config.limit;
        this.tags = config.tags;
        this.filters = config.filters;
        this.exclusions = config.exclusions;
        this.sources = config.sources;
        this.properties = config.properties;
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder(ConfigData.DEFAULT);
    }

    /**
     * A null config leaves the builder unchanged. Otherwise each non-null field replaces the
     * current value and each null field keeps it. For example, merging {timeout=10} into
     * {timeout=5, limit=3} gives timeout 10 and limit 3. Calls chain, and later merges win.
     */
    public ConfigBuilder merge(ConfigData config) {
        if (config == null) {
            return this;
        }

        if (config.key != null) {
            this.key = config.key;
        }
        if (config.version != null) {
            this.version = config.version;
        }
        if (config.timeout != null) {
            this.timeout = config.timeout;
        }
        if (config.limit != null) {
            this.limit = config.limit;
        }
        if (config.tags != null) {
            this.tags = config.tags;
        }
        if (config.filters != null) {
            this.filters = config.filters;
        }
        if (config.exclusions != null) {
            this.exclusions = config.exclusions;
        }
        if (config.sources != null) {
            this.sources = config.sources;
        }
        if (config.properties != null) {
            this.properties = config.properties;
        }

        return this;
    }

    /**
     * Copies the properties map before adding the id, so the map held by the source ConfigData is
     * not modified. A null userId leaves properties as they are.
     */
    public ConfigBuilder withUserId(String userId) {
        if (userId != null) {
            this.properties = new HashMap<>(this.properties);
            this.properties.put(userIdKey, userId);
        }

        return this;
    }

    /**
     * Lists and the map are passed by reference, so the built ConfigData shares them with this
     * builder and its sources.
     */
    public ConfigData build() {
        return new ConfigData(this.key, this.version, this.timeout, this.limit, this.tags, this.filters, this.exclusions, this.sources, this.properties);
    }
}

/*
 * Keeps two maps from id to timestamp: overrides, which is replaced as a whole, and pending, which
 * records ids added through putIfAbsent. updateOverrides cuts both maps down to the active id set
 * and gives new ids the in-flight server timestamp. fromJson and toJson convert the maps to and
 * from JSON objects with decimal string keys. All instance methods except the constructors are
 * synchronized on the store, so updates and reads share one lock.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LongMapStore
{
    private static final String[] STRINGS = decode(new String[] {"", "", "", "", ""});

    /**
     * Always an unmodifiable map that is swapped out whole, never changed in place; getOverrides
     * returns it directly.
     */
    private Map<Long, Long> overrides;
    /**
     * Mutable and changed only inside synchronized methods; callers see it only through an
     * unmodifiable view.
     */
    private Map<Long, Long> pending;

    /**
     * sets overrides to empty, pending to a new empty map
     */
    LongMapStore()
    {
        this.overrides = Collections.emptyMap();
        this.pending = new HashMap<Long, Long>();
    }

    private LongMapStore(final Map<Long, Long> overrides, final Map<Long, Long> pending)
    {
        // Both maps are copied, so the store does not share state with the maps passed in.
        this.overrides = Collections.unmodifiableMap(new HashMap<Long, Long>(overrides));
        this.pending = new HashMap<Long, Long>(pending);
    }

    // Reverses the character masking applied to the string table.
    private static String[] decode(final String[] encoded)
    {
        final String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ mask(j));
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static int mask(final int index)
    {
        // The mask repeats every five positions; index 9 gives 9 % 5 = 4, which returns 34.
        switch (index % 5) {
            case 0:
                return 127;
            case 1:
                return 34;
            case 2:
                return 60;
            case 3:
                return 78;
            default:
                return 34;
        }
    }

    static LongMapStore fromJson(final JSONObject json) throws org.json.JSONException {
        // Each map is read from its own table key.
        Map<Long, Long> overrides = readLongMap(STRINGS[3], json);
        Map<Long, Long> pending = readLongMap(STRINGS[4], json);
        return new LongMapStore(overrides, pending);
    }

    private static Map<Long, Long> readLongMap(final String key, final JSONObject json) throws org.json.JSONException
    {
        // Reads a JSON object under the key as a map from strings to Long values.
        final Map<String, Long> map = JsonMaps.getMap(key, json, Long.class);
        final Map<Long, Long> longMap = new HashMap<Long, Long>();
        for (final Map.Entry<String, Long> entry: map.entrySet()) {
          final String stringId = entry.getKey();
          try {
            // Each key must parse as a decimal long; "42" becomes 42, while "abc" throws
            // JSONException with the key appended.
            long id = Long.parseLong(stringId);
            longMap.put(id, entry.getValue());
          } catch (final NumberFormatException ex) {
            throw new org.json.JSONException(STRINGS[2] + stringId);
          }
        }
        return longMap;
    }

    synchronized JSONObject toJson() throws org.json.JSONException
    {
        final JSONObject json = new JSONObject();
        json.put(STRINGS[0], mapToJson(pending));
        json.put(STRINGS[1], mapToJson(overrides));
        return json;
    }

    private synchronized JSONObject mapToJson(final Map<Long, Long> map)
    {
        final Map<String, Long> stringMap = new HashMap<String, Long>();
        for (final Map.Entry<Long, Long> entry: map.entrySet()) {
            // JSON object keys are strings, so each id is written in decimal form.
            stringMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return new JSONObject(stringMap);
    }

    /**
     * Returns true if this LongMapStore has changed
     */
    synchronized boolean updateOverrides(final Set<Long> activeIds, final long inFlightServerTimestamp)
    {
        // Both replacement maps are built fresh, so any id missing from activeIds disappears from
        // both maps.
        final Map<Long, Long> newOverrides = new HashMap<Long, Long>();
        final Map<Long, Long> newDisplayRecords = new HashMap<Long, Long>();

        // A null set leaves both new maps empty, which clears the store.
        if (activeIds != null) {
            for (final Long id: activeIds) {
                // Active ids that already have an override keep their old timestamp. For example,
                // overrides {1:100}, activeIds {1,2} and timestamp 500 give {1:100, 2:500}.
                if (overrides.containsKey(id)) {
                    newOverrides.put(id, overrides.get(id));
                } else {
                    // ids that were not in the old overrides must be new:
                    newOverrides.put(id, inFlightServerTimestamp);
                }

                // Pending entries stay only for active ids; an id is never added to pending here.
                if (pending.containsKey(id)) {
                    newDisplayRecords.put(id, pending.get(id));
                }
            }
        }

        boolean change = false;
        // Compares contents, so rebuilding identical maps reports no change.
        if (!overrides.equals(newOverrides)) {
            overrides = Collections.unmodifiableMap(newOverrides);
            change = true;
        }

        if (!pending.equals(newDisplayRecords)) {
            pending = newDisplayRecords;
            change = true;
        }

        return change;
    }

    synchronized boolean hasPending(final long id)
    {
        return pending.containsKey(id);
    }

    synchronized boolean putIfAbsent(final long id, final long endMillis, final long inFlightServerTimestamp)
    {
        // Only the first call for an id stores a timestamp and returns true. Later calls return
        // false and keep the stored timestamp.
        if (!pending.containsKey(id)) {
            pending.put(id, inFlightServerTimestamp);
            return true;
        } else {
            return false;
        }
    }

    synchronized Map<Long, Long> getOverrides()
    {
        return overrides;
    }

    synchronized Map<Long, Long> getPending()
    {
        // A read-only view of the pending map current at the time of the call.
        return Collections.unmodifiableMap(pending);
    }
}

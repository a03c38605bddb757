/*
 * Holds the current ConfigData for one user id and serves as a TimeSource whose time comes from
 * the timestamp inside that data. Each stored ConfigData is rebuilt with the key given at
 * construction as its user id, so incoming data cannot replace it. update stores the rebuilt data,
 * notifies the single SettingsListener and passes the data to an event tracker built in the
 * constructor. refresh sends merged DEFAULTS through the same path. refresh, update, getSettings
 * and setListener are synchronized on the instance.
 */
package com.apptimize;

import org.json.JSONException;

public class ConfigHolder implements TimeSource {
    private static final String[] strings;

    private static final String TAG;

    private SdkContext settingsSource;

    private String key;

    private MethodDispatcher service;

    private ConfigData settings;

    private SettingsListener listener;

    static {
        strings = new String[] { decode(""), decode(""), decode(""), decode("") };
        TAG = ConfigHolder.class.getSimpleName();
    }

    // XOR-decodes an embedded string
    private static String decode(String value) {
        // The XOR key cycles through five values chosen by i % 5, and the result is interned.
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    public ConfigHolder(SdkContext settingsSource, String key) {
        super();

        this.settingsSource = settingsSource;
        this.key = key;

        // Seeding with EMPTY plus the user id gives getSettings a value before any update arrives.
        ConfigBuilder builder = new ConfigBuilder(ConfigData.EMPTY);

        builder.withUserId(this.key);

        settings = builder.build();

        try {
            // The handler is found reflectively by name and parameter type. Renaming update or
            // changing its ConfigData parameter makes the lookup fail, and that failure is only
            // logged.
            service = new EventTrackerBuilder(this).addHandler(strings[1], ConfigHolder.class.getDeclaredMethod("update", ConfigData.class)).build(settingsSource.getExecutor());
        } catch (NoSuchMethodException error) {
            SdkLog.error(TAG, strings[0], error);
        }
    }

    @Override
    public long currentTime() {
        try {
            // A JSONException is reported as INVALID_TIMESTAMP, and the time becomes 0.
            return TimeUtils.toMillis(JsonUtils.readTimestamp(settings.toJson()));
        } catch (JSONException error) {
            settingsSource.getErrorReporter().report(ErrorCode.INVALID_TIMESTAMP, error);

            return 0;
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    public synchronized void refresh() {
        ConfigBuilder builder = new ConfigBuilder(settings);

        builder.merge(ConfigData.DEFAULTS);
        builder.withUserId(key);

        update(builder.build());
    }

    public synchronized void update(ConfigData settings) {
        ConfigBuilder builder = new ConfigBuilder(settings);

        builder.withUserId(key);

        this.settings = builder.build();

        // The listener runs while this object's lock is held.
        if (listener != null) {
            listener.onSettingsChanged();
        }

        service.trackEventOnce(strings[3], currentTime(), settings);
    }

    public synchronized ConfigData getSettings() {
        return settings;
    }

    public synchronized void setListener(SettingsListener listener) {

        if (this.listener != null) {
            SdkLog.warn(TAG, strings[2]);
        }

        this.listener = listener;
    }
}

/*
 * Applies a config fetch response. If the fetcher has a response handler, the handler sees the
 * JSON first, and when it reports the response handled, the fetch ends with reportEnd(false) and
 * nothing else runs. Otherwise the JSON is parsed into MetaData and one response header is read
 * from the connection. Both go, with the URL hash, to the metadata handler's runTest, with an
 * EnableFirstRunTask as the completion task. Parse failures are logged, not rethrown.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResultApplyTask extends BaseTask {
    final String urlsHash;
    final JSONObject response;
    final HttpURLConnection connection;
    final ConfigFetcher fetcher;
    /**
     * Index 1 is the header name read in run; indexes 2 and 0 are the log messages for JSON and
     * metadata failures.
     */
    private static final String[] messageStrings = { decode(""), decode(""), decode("") };
    
    ResultApplyTask(final ConfigFetcher configFetcher, final JSONObject response, final HttpURLConnection connection, final String urlsHash) {
        super();
        this.fetcher = configFetcher;
        this.response = response;
        this.connection = connection;
        this.urlsHash = urlsHash;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // Five keys cycle by index modulo 5, as in the other tasks.
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    @Override
    public void run() {
        try {
            // A null handler skips straight to parsing.
            if (this.fetcher.responseHandler != null) {
                this.fetcher.responseHandler.handle(this.response);
                if (this.fetcher.responseHandler.isHandled()) {
                    // Only this branch ends the fetch with false; the parsing path instead passes
                    // an EnableFirstRunTask, whose run reports true.
                    ConfigFetcher.reportEnd(false);
                    return;
                }
            }
            final MetaData metaData = MetaData.fromJson(this.response, this.fetcher.options);
            // getHeaderField returns null when the header is absent, and that null is passed on
            // unchanged.
            final String headerField = this.connection.getHeaderField(ResultApplyTask.messageStrings[1]);
            this.fetcher.metaDataHandler.runTest(metaData, this.urlsHash, headerField, new EnableFirstRunTask(this));
        } catch (JSONException ex) {
            Logger.logException(ConfigFetcher.TAG, ResultApplyTask.messageStrings[2], ex);
        } catch (MetaDataException t) {
            Logger.logException(ConfigFetcher.TAG, ResultApplyTask.messageStrings[0], t);
        }
    }
}

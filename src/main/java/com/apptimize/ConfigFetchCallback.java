/*
 * Receives the outcome of a fetch for JSON configuration and hands it to ConfigFetcher, logging a
 * fixed message for each outcome. A successful response is reported together with the connection
 * and the urlsHash of the task that made the request. Failure, cancel and start each log and then
 * call ConfigFetcher.reportEnd, passing false only for failure. The logged text comes from a
 * four-entry table that the static initializer fills once, when the class loads.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class ConfigFetchCallback implements ResponseHandler<JSONObject> {
    /**
     * Filled once by the static initializer; entry 3 is logged on success, 0 on failure, 2 on
     * cancel and 1 on start.
     */
    private static final String[] strings;
    /**
     * Fetch task whose urlsHash is sent along with a successful response.
     */
    final UrlFetchTask task;

    static {
        // Decodes the string table; each entry is XOR-ed with a five-key cycle.
        String[] result = new String[4];
        // Slot that receives the next finished entry; it takes the values 0, 1, 2 and 3 as step
        // moves through -1, 0, 1 and 2.
        int index = 0;
        String encoded = "";
        // Step -1 marks the first pass; the switch at the end of each entry picks the next slot
        // and step, and step 2 stores the last entry and leaves the loop.
        int step = -1;
        outer:
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            int phase;
            // Phase 0 transforms one character; phase 1 checks whether the whole entry is
            // finished.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        // The key depends on pos % 5, so position 0 and position 5 both use 32,
                        // and position 6 uses 25.
                        switch (pos % 5) {
                            case 0:
                                key = 32;
                                break;
                            case 1:
                                key = 25;
                                break;
                            case 2:
                                key = 92;
                                break;
                            case 3:
                                key = 123;
                                break;
                            default:
                                key = 106;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                // When pos reaches end, every character has been handled, so the buffer is
                // interned and stored in the current slot.
                if (end <= pos) {
                    String decoded = new String(chars).intern();
                    switch (currentStep) {
                        case 0:
                            result[index] = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            result[index] = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            result[index] = decoded;
                            // The static field is assigned only after all four slots are filled.
                            strings = result;
                            break outer;
                        default:
                            result[index] = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    ConfigFetchCallback(UrlFetchTask urlFetchTask) {
        this.task = urlFetchTask;
    }

    @Override
    public void onSuccess(JSONObject response, HttpURLConnection connection) {
        // The task's urlsHash lets ConfigFetcher match the response to the set of URLs that was
        // requested; the success message is logged after reporting.
        ConfigFetcher.reportResponse(response, connection, this.task.urlsHash);
        Logger.info(ConfigFetcher.TAG, strings[3]);
    }

    @Override
    public void onFailure() {
        Logger.error(ConfigFetcher.TAG, strings[0]);
        // false marks this end as a failure; cancel and start pass true.
        ConfigFetcher.reportEnd(false);
    }

    @Override
    public void onCancel() {
        Logger.debug(ConfigFetcher.TAG, strings[2]);
        ConfigFetcher.reportEnd(true);
    }

    @Override
    public void onStart() {
        Logger.debug(ConfigFetcher.TAG, strings[1]);
        // Start finishes the report the same way cancel does, passing true.
        ConfigFetcher.reportEnd(true);
    }
}

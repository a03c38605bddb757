/*
 * Sends one API request per URL in the list, logging each URL first and giving every request a
 * ConfigFetchCallback bound to this task. An empty list sends nothing.
 */
package com.apptimize;

import java.util.List;

final class UrlFetchTask extends BaseTask {
    final List urls;
    final ApiClient apiClient;
    final String urlsHash;
    /**
     * Prefix placed before each URL in the debug log line.
     */
    private static final String urlLogPrefix = decode("");

    UrlFetchTask(List urls, ApiClient apiClient, String urlsHash) {
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Each character's key is chosen by its index modulo five, so the five keys repeat in
            // order along the string.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        boolean breakTrue = RefreshBuildFlags.flowFlag;

        for (Object url : urls) {
            Logger.d(ConfigFetcher.TAG, urlLogPrefix + url);
            // The cast requires each element to be a String; any other element throws
            // ClassCastException here, after its log line is written.
            apiClient.request((String) url, "", new ConfigFetchCallback(this));
            // When RefreshBuildFlags.flowFlag is true, only the first URL is requested.
            if (breakTrue) break;
        }
    }
}

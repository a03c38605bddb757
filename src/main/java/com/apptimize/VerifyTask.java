/*
 * When the environment is not ready, returns without touching the fetcher. Otherwise it makes up
 * to two fetch attempts; if none succeeds, it logs a warning and runs the fetcher's failure
 * handling, and then it calls finishFetch.
 */
package com.apptimize;

class VerifyTask extends BaseTask {
    final ConfigFetcher fetcher;
    final SdkContext env;
    /**
     * Warning logged when no fetch attempt succeeded.
     */
    private static final String verifyMessage = decode("");

    VerifyTask(ConfigFetcher fetcher, SdkContext env) {
        this.fetcher = fetcher;
        this.env = env;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The switch picks one of five keys by index modulo five, so the same five keys repeat
            // along the string.
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override public void run() {
        boolean breakTrue = RefreshBuildFlags.flowFlag;

        if (!env.getStatus().isReady()) {
            return;
        }

        boolean success = false;

        // With RefreshBuildFlags.flowFlag false, a success on attempt 0 stops the loop and a
        // failure moves on to attempt 1. With the flag true, the loop ends after attempt 0
        // whatever its result.
        for (int i = 0; i < 2; i++) {
            if (fetcher.attemptFetch()) {
                success = true;
                if (!breakTrue) break;
            }

            if (breakTrue) break;
        }

        if (!success) {
            Logger.warning(ConfigFetcher.TAG, verifyMessage);
            fetcher.handleFetchFailure();
        }
        // Reached whether or not a fetch succeeded, once the environment was ready.
        fetcher.finishFetch();
    }
}

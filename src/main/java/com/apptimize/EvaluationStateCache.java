/*
 * Evaluates audience rules against a condition context and keeps two results: every rule's value,
 * and the subset that each rule's resolveFlag accepts. Both are stored in memory and recorded
 * through a persistence dispatcher that the constructor builds by binding two private methods
 * reflectively. A StateSyncer created in the constructor starts at once and is stopped or
 * restarted through stop and start. reset records an Adler32 checksum of the two cached maps,
 * which currentTime computes.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

public class EvaluationStateCache implements TimeSource {
    private MethodDispatcher persistence;
    private StateSyncer syncer;
    /**
     * Replaced on each saveStates with the accepted values; those values are the state passed to
     * rules on the next evaluate.
     */
    ValueMap resultCache = new ValueMap();
    /**
     * Unmodifiable copy of every rule's value from the last evaluate.
     */
    private Map<String, Boolean> cachedResults = new HashMap();
    static final String TAG = EvaluationStateCache.class.getSimpleName();
    // Keys and messages are stored encoded and decoded once when the class is loaded.
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode(""), decode("")};

    public EvaluationStateCache(ResultProvider browser, SdkContext config) {
        this.syncer = new StateSyncer(this, browser, config);
        this.syncer.addHandler(StateSyncer.SYNC_EVENT, new SyncHandler(this));

        try {
            MethodBinder writer = new MethodBinder(this);
            // Binds two stored keys to persistResults and saveStates by reflection and builds the
            // dispatcher over the config's storage; a missing method is logged and persistence is
            // left unset.
            this.persistence = writer.bind(STRINGS[3], EvaluationStateCache.class.getDeclaredMethod("persistResults", Map.class)).bind(STRINGS[4], EvaluationStateCache.class.getDeclaredMethod("saveStates", Map.class)).build(config.getStorage());
        } catch (NoSuchMethodException e) {
            Logger.warn(TAG, STRINGS[2], e);
        }

        // The syncer starts only after its handler is registered and persistence is built.
        this.start();
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    // Checksum over both cached maps.
    @Override
    public long currentTime() {
        // Returns a checksum rather than a clock value: the two map checksums are fed in a fixed
        // order, results first, so swapping them would change the value.
        Adler32 checksum = new Adler32();
        CryptoUtils.updateWithLong(checksum, CryptoUtils.mapChecksum(this.cachedResults));
        CryptoUtils.updateWithLong(checksum, CryptoUtils.mapChecksum(this.resultCache.getValues()));
        return checksum.getValue();
    }

    @Override
    public void stop() {
        this.syncer.stop();
    }

    @Override
    public void reset() {
        this.persistence.trackTimestamp(this.currentTime());
    }

    @Override
    public void start() {
        this.syncer.start();
    }


    /**
     * Rules run in list order, and each sees the results of the rules before it; with rules A then
     * B, B's context includes A's value but A's does not include B's.
     */
    public void evaluate(List<AudienceRule> theoretical, ConditionContext q) {
        Map<String, Boolean> state = this.resultCache.getValues();
        Map<String, Boolean> results = new HashMap<String, Boolean>();
        Map<String, Boolean> resolution = new HashMap();

        for (AudienceRule rule : theoretical) {
            Boolean value = rule.evaluate(q.withAudienceResults(results), state);
            results.put(rule.getName(), value);
            // Only values that resolveFlag accepts are kept; a repeated rule name overwrites the
            // earlier entry in both maps.
            if (rule.resolveFlag(value)) {
                resolution.put(rule.getName(), value);
            }
        }

        // Results are stored first so the checksum taken in saveStates already covers the new
        // results.
        this.persistResults(results);
        this.saveStates(resolution);
    }

    private void persistResults(Map<String, Boolean> results) {
        // Copied and wrapped so callers of getResults cannot change the cached map.
        this.cachedResults = Collections.unmodifiableMap(new HashMap(results));
        this.persistence.trackEventOnce(STRINGS[1], this.currentTime(), results);
    }

    private void saveStates(Map<String, Boolean> resolution) {
        this.resultCache = new ValueMap(resolution);
        this.persistence.trackEvent(STRINGS[0], this.currentTime(), new Object[]{resolution});
    }

    public Map<String, Boolean> getResults() {
        return Collections.unmodifiableMap(new HashMap(this.cachedResults));
    }
}

/*
 * Decides, for each RolloutConfig event, whether the user's bucket falls in one of the rollout's
 * ranges, ANDed with the previous state.
 */
package com.apptimize;

class RolloutRangeMatcher extends TypedStateStack<RolloutConfig, Boolean> {
    private UserBucket userBucket;

    @Override
    protected Boolean createState(RolloutConfig taskQueue) {
        int guard = Event.guardCounter;
        boolean previous = currentState();
        for (RolloutRange range : taskQueue.getRollout().getRanges()) {
            // Ranges are half-open: with bucket 50, a range from 0 to 50 misses and one from 50 to
            // 100 matches. A false previous state makes every range miss.
            if (previous && userBucket.getUserBucket() >= range.getLowerBound()
                    && userBucket.getUserBucket() < range.getUpperBound()) {
                return true;
            }

            if (guard != 0) {
                break;
            }
        }

        return false;
    }

    public RolloutRangeMatcher() {
        super(RolloutConfig.class, true);
    }
}

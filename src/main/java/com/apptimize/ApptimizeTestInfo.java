/*
 * A snapshot of one test as the current user sees it, handed to the app's test listeners. It holds
 * the names and ids of the test, experiment and enrolled variant, the dates, phase, cycle, user id
 * and key. All fields are final and set by the package-private constructor, so the app can read
 * one but not build one. The two Date getters return the stored objects themselves, not copies.
 */
package com.apptimize;

import java.util.Date;

public class ApptimizeTestInfo {
    private final String testName;
    private final long experimentId;
    private final String experimentName;
    private final String enrolledVariantName;
    /**
     * Boxed, like cycle, so null is possible here, unlike the primitive ids.
     */
    private final Long testId;
    private final Date testStartedDate;
    private final Date enrollmentDate;
    /**
     * Read through userHasParticipated rather than a get method.
     */
    private final boolean participated;
    private final long enrolledVariantId;
    private final int phase;
    private final Integer cycle;
    private final String userId;
    private final String apiKey;

    /**
     * Arguments come in the order the fields are declared and are stored without checks, so nulls
     * are kept exactly as given.
     */
    ApptimizeTestInfo(String testName, long experimentId, String experimentName, String enrolledVariantName, Long testId, Date testStartedDate, Date enrollmentDate, boolean participated, long enrolledVariantId, int phase, Integer cycle, String userId, String apiKey) {
        this.testName = testName;
        this.experimentId = experimentId;
        this.experimentName = experimentName;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.enrollmentDate = enrollmentDate;
        this.participated = participated;
        this.enrolledVariantId = enrolledVariantId;
        this.phase = phase;
        this.cycle = cycle;
        this.userId = userId;
        this.apiKey = apiKey;
    }

    public String getTestName() {
        return this.testName;
    }

    public long getExperimentId() {
        return this.experimentId;
    }

    public String getExperimentName() {
        return this.experimentName;
    }

    public String getEnrolledVariantName() {
        return this.enrolledVariantName;
    }

    public Long getTestId() {
        return this.testId;
    }

    public Date getTestStartedDate() {
        return this.testStartedDate;
    }

    public Date getEnrollmentDate() {
        return this.enrollmentDate;
    }

    public boolean userHasParticipated() {
        return this.participated;
    }

    public long getEnrolledVariantId() {
        return this.enrolledVariantId;
    }

    public int getPhase() {
        return this.phase;
    }

    public Integer getCycle() {
        return this.cycle;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getApiKey() {
        return this.apiKey;
    }
}

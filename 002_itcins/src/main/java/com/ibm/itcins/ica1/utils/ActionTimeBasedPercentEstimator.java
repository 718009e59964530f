package com.ibm.itcins.ica1.utils;

/**
 * Progress of a long action (such as an rpm run) estimated from the time it has taken against
 * the time it is expected to take.
 */
public class ActionTimeBasedPercentEstimator {

    protected long expectedMillis;
    protected long startMillis;
    protected long sleepMillis;
    protected int percent = 0;

    /**
     * @param expectedMillis the time the action is expected to take
     * @param sleepMillis the pause between two updates
     */
    public ActionTimeBasedPercentEstimator(long expectedMillis, long sleepMillis) {
        this.expectedMillis = expectedMillis > 0 ? expectedMillis : 1;
        this.sleepMillis = sleepMillis;
        this.startMillis = System.currentTimeMillis();
    }

    /**
     * Computes the percent done; it stays below 100 until the action ends.
     */
    public void updateOperationState() {
        long spent = System.currentTimeMillis() - startMillis;
        percent = (int) Math.min(99, spent * 100 / expectedMillis);
    }

    public int getPercent() {
        return percent;
    }

    /** Waits until the next update. */
    public void sleep() {
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

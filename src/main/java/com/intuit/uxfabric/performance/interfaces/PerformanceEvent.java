/*
 * Pairs a metric with a string map of additional info. start and end drive the metric's timer only
 * when it is a PerformanceMetric, so for any other BaseMetric kind both calls do nothing.
 */
package com.intuit.uxfabric.performance.interfaces;

import java.util.Map;

/** Performance Event: a metric together with additional info.
 */


@SuppressWarnings("WeakerAccess")
public class PerformanceEvent<T extends BaseMetric> {
    /* Underlying metric for performance event. */
    private T mMetric;

    /* Additional info */
    private Map<String,String> mAdditionalInfo;

    public PerformanceEvent(T metric, Map<String,String> additionalInfo) {
        mMetric = metric;
        // The map is stored as given, not copied, and may be null here; CustomerInteraction is
        // what replaces null with an empty map.
        mAdditionalInfo = additionalInfo;
    }

    public T getMetric() {
        return mMetric;
    }

    public void setMetric(T metric) {
        mMetric= metric;
    }

    public Map<String,String> getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public void setAdditionalInfo(Map<String,String> additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    /**
     * Calling this again restarts the timer, overwriting the earlier start time.
     */
    public void start() {
        if ( mMetric instanceof PerformanceMetric) {
            ((PerformanceMetric) mMetric).startTimer();
        }
    }

    public void end() {
        if ( mMetric instanceof PerformanceMetric) {
            ((PerformanceMetric) mMetric).endTimer();
        }
    }
}

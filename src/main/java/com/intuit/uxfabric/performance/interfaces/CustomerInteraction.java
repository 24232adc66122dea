/*
 * Extends a performance event with a status and a degraded flag. The constructor swaps a null
 * additional-info map for an empty HashMap, so callers can add entries without a null check. end
 * stops the timer first and then records the final status.
 */
package com.intuit.uxfabric.performance.interfaces;

import java.util.HashMap;
import java.util.Map;

/** Customer Interaction: a performance event that also carries a status and a degraded flag.
 */

public class CustomerInteraction<T extends BaseMetric> extends PerformanceEvent<T> {
    /* Customer Interaction status */
    private CIStatus mStatus;

    /* Degraded mode */
    private boolean mDegraded;

    public CustomerInteraction(T metric, Map<String,String> additionalInfo, CIStatus status, boolean degraded) {
        super(metric, additionalInfo);
        mStatus = status;
        mDegraded = degraded;
        // Tested after super has stored the map, so this checks the caller's argument as
        // PerformanceEvent kept it.
        if ( getAdditionalInfo() == null ) {
            setAdditionalInfo(new HashMap<String, String>());
        }
    }

    public CIStatus getStatus() {
        return mStatus;
    }

    public void setStatus(CIStatus status) {
        mStatus = status;
    }

    public boolean getDegraded() {
        return mDegraded;
    }

    public void setDegraded(boolean degraded) {
        mDegraded = degraded;
    }

    @SuppressWarnings("unused")
    public void end(CIStatus status, boolean isDegraded) {
        // super.end stamps an end time only for a PerformanceMetric, but the status and flag below
        // are set for every metric type.
        super.end();
        setStatus(status);
        setDegraded(isDegraded);
    }
}

/*
 * A named, timed metric that records start and end Dates and a list of interruptions, each itself
 * a PerformanceMetric tagged INTERRUPTION with a reason other than NONE. An interruption is tagged
 * through setInterruptionType or the two-argument addInterruption, and adding it to a parent sets
 * the matching had-flag. Untagged metrics are silently ignored. getDuration and
 * getInteruptedDuration return elapsed milliseconds, and the latter sums only interruptions with
 * valid times.
 */
package com.intuit.uxfabric.performance.interfaces;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PerformanceMetric extends BaseMetric {
    //Interruptions recorded during this metric
    private LinkedList<PerformanceMetric> interruptions = new LinkedList<>();

    //event type and interruption reason distinguish performance metrics from interruptions
    private EventType eventType = EventType.PERFORMANCE;
    /**
     * eventType and interruptionReason stay consistent only through setInterruptionType: NONE
     * pairs with PERFORMANCE, and any other reason pairs with INTERRUPTION.
     */
    private InterruptionReason interruptionReason = InterruptionReason.NONE;

    // Which kinds of interruption have been added.
    private boolean hadBackgroundInterruption = false;
    private boolean hadNetworkInterruption = false;
    private boolean hadNavigationInterruption = false;

    public enum EventType {
        INTERRUPTION("Interruption"),
        PERFORMANCE("Performance");

        private final String value;

        public final String getValue() {
            return value;
        }

        EventType(String value)
        {
            this.value = value;
        }
    }

    public enum InterruptionReason {
        NONE,
        BACKGROUNDED,
        NETWORK,
        NAVIGATION
    };

    /**
     * These fields are public, so times can change without going through the setters or timers.
     */
    public String mName;
    public Date mStartTime;
    public Date mEndTime;

    public PerformanceMetric(String name, Date startTime, Date endTime) {
        super(name);
        mName = name;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public Date startTimer() {
        mStartTime = new Date();
        return mStartTime;
    }

    public Date endTimer() {
        mEndTime = new Date();
        return mEndTime;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public long getDuration() {
        // A null start or end throws NullPointerException. For example, a start at 1000 ms and an
        // end at 4500 ms gives 3500.
        return mEndTime.getTime() - mStartTime.getTime();
    }

    public long getInteruptedDuration() {
        Long interruptedTime = 0L;

        if ( interruptions.size() > 0 ) {
            for ( PerformanceMetric interruption : interruptions ) {
                // Interruptions that lack a time or end before they start are skipped: durations
                // of 200 and 300 plus one unfinished interruption sum to 500.
                if ( interruption.hasValidTimes() ) {
                    interruptedTime = interruptedTime + interruption.getDuration();
                }
            }
        }

        return interruptedTime;
    }

    public boolean hasValidTimes() {
        // An equal start and end count as valid and give a zero duration.
        return ( mStartTime != null && mEndTime != null && mEndTime.getTime() >= mStartTime.getTime() ) ? true : false;
    }

    public boolean hadBackgroundInterruption() {
        return hadBackgroundInterruption;
    }

    public boolean hadNetworkInterruption() {
        return hadNetworkInterruption;
    }

    public boolean hadNavigationInterruption() {
        return hadNavigationInterruption;
    }

    public List<PerformanceMetric> getImmutableInterruptionsList() {
        return  Collections.unmodifiableList(interruptions);
    }

    public void addInterruption(PerformanceMetric interruption) {
        InterruptionReason reason = interruption.interruptionReason;
        // Metrics still typed PERFORMANCE or with reason NONE are dropped without any error.
        if (interruption.eventType.equals(EventType.INTERRUPTION) && !interruption.interruptionReason.equals(InterruptionReason.NONE) ) {
            if (InterruptionReason.BACKGROUNDED.equals(reason)) {
                hadBackgroundInterruption = true;
            } else if (InterruptionReason.NETWORK.equals(reason)) {
                hadNetworkInterruption = true;
            } else if (InterruptionReason.NAVIGATION.equals(reason)) {
                hadNavigationInterruption = true;
            }
            // There is no duplicate check: the same object added twice is listed twice and its
            // time counted twice.
            interruptions.add(interruption);
        }
    }

    public void addInterruption(PerformanceMetric interruption, InterruptionReason type) {
        // Tagging changes the passed metric itself, so it stays an interruption afterward.
        interruption.setInterruptionType(type);
        addInterruption(interruption);
    }

    public Boolean getInterrupted() {
        // Counts only interruptions that passed the checks in addInterruption.
        return interruptions.size() > 0;
    }

    public EventType getEventType() {
        return eventType;
    }

    public InterruptionReason getInterruptionReason() {
        return interruptionReason;
    }

    public PerformanceMetric setInterruptionType(InterruptionReason type) {
        // type must be non-null, since calling equals on null throws.
        if (type.equals(InterruptionReason.NONE)){
            eventType = EventType.PERFORMANCE;
        }
        else {
            eventType = EventType.INTERRUPTION;
        }

        interruptionReason = type;
        return this;
    }
}

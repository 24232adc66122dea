/*
 * Keeps a sliding window of the last n long samples plus a running sum, so getting the average
 * costs one division rather than a pass over the queue. reset empties both the window and the sum.
 */
package com.intuit.utilities.components.reliabletransmission.Metrics;

import java.util.LinkedList;
import java.util.Queue;

class DoubleCounter {
    private Queue<Long> queue = new LinkedList<>();

    private int size;
    private double sum;

    DoubleCounter(final int n) {
        size = n;
        sum = 0;
    }

    void count(long newNum) {
        sum += newNum;
        if(queue.size() == size) {
            Long oldest = queue.poll();
            if (oldest != null) {
                sum -= oldest;
            }
        }
        queue.add(newNum);
    }

    /**
     * Returns our average time in SECONDS, rounded up to the nearest millisecond
     */
    double getAverage() {
        if(queue.size() == 0) {
            return 0;
        }
        // For example, samples 1500 and 1501 give 3001 / 2 = 1500.5, ceil gives 1501, and dividing
        // by 1000 gives 1.501.
        return Math.ceil(sum / queue.size()) / 1000;
    }

    void reset() {
        sum = 0;
        queue.clear();
    }
}

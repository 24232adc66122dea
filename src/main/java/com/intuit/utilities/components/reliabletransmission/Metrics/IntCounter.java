/*
 * Uses the same sliding window and running sum as DoubleCounter, but for int samples, and returns
 * the average rounded up to a whole int.
 */
package com.intuit.utilities.components.reliabletransmission.Metrics;

import java.util.LinkedList;
import java.util.Queue;

class IntCounter {
    private Queue<Integer> queue = new LinkedList<>();

    private int size;
    private int sum;

    IntCounter(final int n) {
        size = n;
        sum = 0;
    }

    void count(int newNum) {
        // Adding before evicting is fine because the oldest value is subtracted right after, which
        // leaves sum equal to the window's total.
        sum += newNum;
        if(queue.size() == size) {
            Integer oldest = queue.poll();
            if (oldest != null) {
                sum -= oldest;
            }
        }
        queue.add(newNum);
    }

    /**
      * Returns rounded up int
     */
    int getAverage() {
        if(queue.size() == 0) {
            return 0;
        }
        // Casting to double avoids integer division truncating first: a sum of 7 over 2 samples
        // gives 3.5, and ceil gives 4.
        return (int) Math.ceil((double)sum / queue.size());
    }

    void reset() {
        sum = 0;
        queue.clear();
    }
}

package com.intuit.uxfabric.performance.interfaces

import android.util.Log
import com.intuit.uxfabric.shared.interfaces.sandbox.ISandbox

private const val TAG: String = "IPerformanceDelegate"

/*
 * Performance Delegate
 */

/**
 * Sets Performance Delegate.
 *
 * @receiver - ISandbox to set Performance Delegate to
 * @param delegate - IPerformanceDelegate implementation
 */
var ISandbox.performanceDelegate: IPerformanceDelegate?
    get() = try {
        getDelegate(IPerformanceDelegate::class.java)
    } catch (e: ClassCastException) {
        Log.e("ISandbox", "Failed to cast delegate to IPerformanceDelegate")
        null
    }
    set(delegate) {
        delegate?.let {
            registerDelegate(IPerformanceDelegate::class.java, it)
        } ?: run {
            // Assigning null does not unregister, so a previously registered performance delegate
            // stays in place.
            Log.d(TAG, "the passed delegate is null for setting performance delegate")
        }
    }

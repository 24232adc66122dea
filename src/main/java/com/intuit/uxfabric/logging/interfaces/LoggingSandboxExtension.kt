package com.intuit.uxfabric.logging.interfaces

import android.util.Log
import com.intuit.uxfabric.shared.interfaces.sandbox.ISandbox

private const val TAG: String = "ILoggingDelegate"

/*
 * Logging Delegate
 */

/**
 * Sets Logging Delegate.
 *
 * @receiver - ISandbox to set Logging Delegate to
 * @param delegate - ILoggingDelegate implementation
 */
var ISandbox.loggingDelegate: ILoggingDelegate?
    get() = try {
        getDelegate(ILoggingDelegate::class.java)
    } catch (e: ClassCastException) {
        Log.e("ISandbox", "Failed to cast delegate to ILoggingDelegate")
        null
    }
    set(delegate) {
        delegate?.let {
            // The default Sandbox checks it against ILoggingDelegate.
            registerDelegate(ILoggingDelegate::class.java, it)
        } ?: run {
            // Assigning null does not unregister, so an existing logging delegate stays in place.
            Log.d(TAG, "the passed delegate is null for setting logging delegate")
        }
    }

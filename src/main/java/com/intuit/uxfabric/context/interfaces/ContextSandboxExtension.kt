package com.intuit.uxfabric.context.interfaces

import android.util.Log

import com.intuit.uxfabric.shared.interfaces.sandbox.ISandbox

import timber.log.Timber

/**
 * Sets the provided [IContextDelegate] to this [ISandbox] with
 * the registerDelegate function. If the provided [IContextDelegate]
 * is null, log a "d" statement letting the user know.
 */
fun ISandbox.setContextDelegate(contextDelegate: IContextDelegate?) {
    // A null argument skips registration. The same debug message is logged for a null argument and
    // for a null result from registerDelegate.
    if (contextDelegate == null || this.registerDelegate(IContextDelegate::class.java, contextDelegate) == null) {
        Timber.d("the passed delegate is null for setting context delegate")
    }
}

/**
 * Invokes the `getDelegate` method on this [ISandbox], passing in the
 * [IContextDelegate] class, and returning the result as an [IContextDelegate].
 * If a [ClassCastException] is encountered, it will be logged and the method
 * will continue execution and return null.
 *
 * @return An [IContextDelegate] instance, or null.
 */
fun ISandbox.getContextDelegate(): IContextDelegate? {
    var contextDelegate: IContextDelegate? = null
    try {
        // Only a registered object of another type throws and leads to a null return.
        contextDelegate = this.getDelegate(IContextDelegate::class.java)
    } catch (e: ClassCastException) {
        Log.e("ISandbox", "Failed to cast delegate to IContextDelegate")
    }

    return contextDelegate
}

package com.intuit.uxfabric.shared.interfaces.sandbox

import android.util.Log

/**
 * Sets delegate.
 *
 * @receiver - ISandbox to set delegate to
 * @param delegate - IDelegate implementation
 * @return IDelegate Sets delegate on the Sandbox & returns the registered delegate
 */
inline fun <reified T: IDelegate> ISandbox.registerDelegate(delegate: IDelegate): IDelegate? {
    // T selects the key. The default Sandbox throws IllegalArgumentException if the delegate is
    // not an instance of T.
    return registerDelegate(T::class.java, delegate)
}

/**
 * Retrieves delegate from the Sandbox.
 *
 * @receiver - ISandbox to retrieve delegate from
 * @return IDelegate or null if retrieval fails
 */
inline fun <reified T: IDelegate> ISandbox.getDelegate(): T? {
    // The class is reified, so no Class argument is needed. A failing cast is logged and yields
    // null instead of propagating.
    return try {
        getDelegate(T::class.java)
    } catch (e: ClassCastException) {
        Log.e("ISandbox", "Failed to cast delegate to ${T::class.java.simpleName}")
        null
    }
}

/**
 * Unregisters delegate from Sandbox.
 *
 * @receiver - ISandbox to retrieve delegate from
 */
inline fun <reified T: IDelegate> ISandbox.unregisterDelegate(): IDelegate? {
    return unregisterDelegate(T::class.java)
}

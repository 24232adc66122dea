/*
 * Declares a store of delegates keyed by their class, where callers register, fetch or unregister
 * them, clear everything, or clone the whole sandbox.
 */
package com.intuit.uxfabric.shared.interfaces.sandbox

/**
 * The Sandbox for getting & setting delegates.
 */
interface ISandbox {
    fun <T: IDelegate> getDelegate(clazz: Class<T>): T?

    fun <T: IDelegate> registerDelegate(clazz: Class<T>, delegate: IDelegate): IDelegate?

    fun <T: IDelegate> unregisterDelegate(clazz: Class<T>): IDelegate?

    fun clear()

    fun clone(): ISandbox

    var source: SandboxSource
}

package com.intuit.uxfabric.shared.interfaces.sandbox

/**
 * Base of delegates that know the sandbox they are registered in. Sandbox.registerDelegate links
 * the sandbox; Sandbox.clear calls clear().
 */
open class BaseDelegate<T> : IDelegate {
    private var mSandbox: ISandbox? = null

    open fun setSandbox(sandbox: ISandbox) {
        mSandbox = sandbox
    }

    /**
     * Drops the link to the sandbox; subclasses release their own state too.
     */
    open fun clear() {
        mSandbox = null
    }
}

package com.intuit.uxfabric.shared.interfaces.sandbox

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * Default implementation of a Sandbox.
 */
open class Sandbox(sandboxSource: SandboxSource = SandboxSource.APP): ISandbox {
    override var source: SandboxSource = sandboxSource

    /**
     * Keyed by Class.name, so there is at most one delegate per registered type. Concurrent reads
     * and writes need no extra locking.
     */
    val delegates: ConcurrentHashMap<String, IDelegate> = ConcurrentHashMap()

    /**
     * Creates a new Sandbox with the same source and a copy of the registered delegates.
     */
    override fun clone(): Sandbox {
        return Sandbox(source).also {
            // A shallow copy: both sandboxes share the same delegate instances, and each
            // BaseDelegate still points back to this sandbox.
            it.delegates.putAll(this.delegates)
        }
    }

    override fun <T : IDelegate> getDelegate(clazz: Class<T>): T? {
        return try {
            // A missing key gives null.
            delegates[clazz.name] as? T
        } catch (e: ClassCastException) {
            Log.e(TAG, "Failed to cast delegate to ${clazz.name}")
            null
        }
    }

    /**
     * Registers delegate on the Sandbox.
     *
     * @param clazz - Class of IDelegate implementation being registered
     * @param delegate - IDelegate implementation
     * @return IDelegate The registered delegate
     */
    override fun <T : IDelegate> registerDelegate(clazz: Class<T>, delegate: IDelegate): IDelegate? {
        clazz.let { delegateClass ->
            val delegateName = delegateClass.name
            // Checked here so that a lookup by this class finds an instance of it.
            if (!delegateClass.isInstance(delegate)) {
                throw IllegalArgumentException("Failed to register delegate $delegate. It is not an instance of $delegateName")
            }
            // Re-registering replaces the old delegate without calling its clear.
            if (delegates.containsKey(delegateName)) Log.d(TAG, "Overriding delegate for $delegateName")
            if (delegate is BaseDelegate<*>) {
                // Linked before the delegate becomes visible in the map.
                delegate.setSandbox(this)
            }
            delegates[delegateName] = delegate
            return delegate
        }
    }

    /**
     * Unregisters delegate from Sandbox.
     *
     * @param clazz - Class of IDelegate implementation to be unregistered
     */
    override fun <T : IDelegate> unregisterDelegate(clazz: Class<T>): IDelegate? {
        // Unlike clear(), this does not call BaseDelegate.clear on the removed delegate.
        return delegates.remove(clazz.name)
    }

    override fun clear() {
        for (delegate in delegates.values) {
            if (delegate is BaseDelegate<*>) {
                delegate.clear()
            }
        }
        delegates.clear()
    }

    companion object {
        const val TAG = "Sandbox"
    }
}

package com.intuit.uxfabric.shellauthclient.interfaces

import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletion
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletionCallback

/**
 * Delegate utilized to retrieve Application specific auth tokens.
 */
interface IShellAuthClientDelegate {
    /**
     * Get application auth headers
     */
    @Deprecated(message = "Use the new getApplicationHeadersWithCoroutine() method instead",
        replaceWith = ReplaceWith("getApplicationHeadersWithCoroutine()"),
        level = DeprecationLevel.WARNING)
    /**
     * Still abstract, so every implementation must provide both this and the coroutine variant.
     */
    fun getApplicationAuthHeaders(callback: ICompletionCallback<Map<String, String>>)

    /**
     * Get application auth headers
     */
    suspend fun getApplicationHeadersWithCoroutine(): ICompletion<Map<String,String>>
}

package com.intuit.uxfabric.logging

import com.intuit.logging.ILNotify
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletion
import com.intuit.uxfabric.shellauthclient.interfaces.IShellAuthClientDelegate
import kotlinx.coroutines.runBlocking

/**
 * Gives IntuitLogging the app's auth headers for each request it sends. A failure to get them gives
 * no headers. IntuitLogging asks from its own sending thread, so blocking here is fine.
 */
class ShellILNotify(private val shellAuthClientDelegate: IShellAuthClientDelegate) : ILNotify {
    override fun getAuthHeaders(): Map<String, String> = runBlocking {
        when (val headers = shellAuthClientDelegate.getApplicationHeadersWithCoroutine()) {
            is ICompletion.Success -> headers.value
            is ICompletion.Failure -> emptyMap()
        }
    }
}

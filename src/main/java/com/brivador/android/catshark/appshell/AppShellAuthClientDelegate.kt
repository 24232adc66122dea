/*
 * Supplies application-level authorization headers to the fabric shell, taken from the identity
 * client's client-credentials provider. The same lookup is offered in two forms: a callback form
 * that runs on a new IO-dispatcher coroutine, and a suspend form that runs in the caller's
 * coroutine. On any exception, both forms record it to Crashlytics and Timber and hand back an
 * AppShellError with the UnAuthorized code. Header failures therefore reach callers as error
 * results and never as thrown exceptions.
 */
package com.brivador.android.catshark.appshell

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.intuit.uxfabric.shared.interfaces.appshellerror.AppShellError
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletion
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletionCallback
import com.intuit.uxfabric.shellauthclient.interfaces.IShellAuthClientDelegate
import com.intuit.uxfabric.utils.AppShellErrorCodes
import com.brivador.android.catshark.auth.IdentityClientManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class AppShellAuthClientDelegate : IShellAuthClientDelegate {

    @Deprecated("Use the new getApplicationHeadersWithCoroutine() method instead", ReplaceWith("getApplicationHeadersWithCoroutine()"), DeprecationLevel.WARNING)
    override fun getApplicationAuthHeaders(callback: ICompletionCallback<Map<String, String>>) {
        // A new scope is created on each call and is not kept, so nothing here can cancel the
        // work, and the callback is invoked on an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val headers = IdentityClientManager.identityClient.clientCredentialsProvider.getAuthorizationHeaders()
                callback.onSuccess(headers)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(
                    Exception("Error in getting Auth headers: ${e.message}"))

                Timber.e(e)

                callback.onFailure(
                    AppShellError(
                        module = "com.intuit.appshell",
                        code = AppShellErrorCodes.AppShellErrorCode.UnAuthorizedError.value,
                        message = "getApplicationAuthHeaders() exception occurred: ${e.message ?: ""}"
                    )
                )
            }
        }
    }

    override suspend fun getApplicationHeadersWithCoroutine(): ICompletion<Map<String, String>> {
        return try {
            // Runs in the caller's coroutine context without switching dispatchers, so the caller
            // decides which thread does the lookup.
            val headers = IdentityClientManager.identityClient.clientCredentialsProvider.getAuthorizationHeaders()
            ICompletion.Success(headers)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(
                Exception("Error in getting Auth headers with Coroutine: ${e.message}"))

            Timber.e(e)

            // A null exception message becomes an empty string in the error text.
            ICompletion.Failure(
                AppShellError(
                    module = "com.intuit.appshell",
                    code = AppShellErrorCodes.AppShellErrorCode.UnAuthorizedError.value,
                    message = "getApplicationAuthHeaders() exception occurred: ${e.message ?: ""}"
                )
            )
        }
    }
}

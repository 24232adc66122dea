package com.intuit.uxfabric.shared.interfaces.callbacks

import com.intuit.uxfabric.shared.interfaces.appshellerror.AppShellError

/**
 * Answer of an asynchronous shell call: a result (which may be null) or an error.
 */
interface ICompletionCallback<T> {
    fun onSuccess(result: T?)

    fun onFailure(error: AppShellError)
}

package com.intuit.uxfabric.performance.interfaces.callbacks

/**
 * Answer of a performance delegate's customer-interaction call.
 */
interface ICustomerInteractionCallback<T> {
    fun onComplete(result: T?)
}

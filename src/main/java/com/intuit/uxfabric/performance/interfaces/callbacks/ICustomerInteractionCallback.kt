package com.intuit.uxfabric.performance.interfaces.callbacks

/**
 * Callback type of a performance delegate's customer-interaction calls.
 */
interface ICustomerInteractionCallback<T>

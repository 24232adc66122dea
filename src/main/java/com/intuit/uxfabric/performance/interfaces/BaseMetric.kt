package com.intuit.uxfabric.performance.interfaces

/**
 * A named metric that a performance event carries.
 */
open class BaseMetric(val name: String?)

package com.intuit.uxfabric.performance.interfaces

/**
 * A metric that counts occurrences rather than timing them.
 */
class CounterMetric(name: String?) : BaseMetric(name)

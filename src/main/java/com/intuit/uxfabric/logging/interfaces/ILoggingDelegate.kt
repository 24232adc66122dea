package com.intuit.uxfabric.logging.interfaces

import com.intuit.uxfabric.shared.interfaces.sandbox.IDelegate

/**
 * Sends log lines (and, through BaseMetricUtils, METRICS events) to the logging service.
 */
interface ILoggingDelegate : IDelegate {
    fun log(logLevel: LogLevelType, message: String, additionalInfo: Map<String, Any>?)
}

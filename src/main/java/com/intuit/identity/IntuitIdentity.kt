package com.intuit.identity

import android.app.Application
import com.intuit.identity.internal.IdentityLibrary

/** Levels of the SDK's log lines handed to an [IdentityLogListener]. */
enum class IdentityLogLevel(internal val loggerLevel: Logger.LogLevel) {
    None(Logger.LogLevel.NONE),
    Error(Logger.LogLevel.ERROR),
    Warn(Logger.LogLevel.WARN),
    Info(Logger.LogLevel.INFO),
    Debug(Logger.LogLevel.DEBUG),
    Verbose(Logger.LogLevel.VERBOSE),
}

interface IdentityLogListener {
    fun log(logLevel: IdentityLogLevel, message: String, throwable: Throwable?)
}

/** One metric event of the SDK. */
data class IdentityMetricEvent(
    val name: String,
    val attributes: Map<String, String>,
    val assetAlias: String,
    val isAppSessionEvent: Boolean,
)

interface MetricEventBroadcasterDelegate {
    fun eventOccurred(event: IdentityMetricEvent)
}

/**
 * Sets up the SDK once per process: log level and listener, metric delegate, activity tracking.
 * Must run before the first IdentityClient is created; a later call replaces listener and delegate.
 */
fun initializeIntuitIdentity(
    application: Application,
    logListener: IdentityLogListener?,
    logLevel: IdentityLogLevel,
    metricEventBroadcasterDelegate: MetricEventBroadcasterDelegate?,
) = IdentityLibrary.initialize(application, logListener, logLevel, metricEventBroadcasterDelegate)

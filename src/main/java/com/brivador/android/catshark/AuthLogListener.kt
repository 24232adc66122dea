package com.brivador.android.catshark

import com.intuit.identity.IdentityLogLevel
import com.intuit.identity.IdentityLogListener
import com.intuit.identity.IdentityMetricEvent
import com.intuit.identity.MetricEventBroadcasterDelegate

/**
 * Listener for log messages and metric events emitted by the identity SDK; both are ignored.
 */
object AuthLogListener : IdentityLogListener, MetricEventBroadcasterDelegate {
    /**
     * Metric events are dropped. The empty body only satisfies MetricEventBroadcasterDelegate.
     */
    override fun eventOccurred(event: IdentityMetricEvent) {}

    /**
     * Identity SDK log output, including any throwable, is discarded.
     */
    override fun log(logLevel: IdentityLogLevel, message: String, throwable: Throwable?) {}
}

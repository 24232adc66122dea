package com.intuit.spc.authorization.analytics

import com.intuit.identity.telemetry.metrics.MetricsEventBroadcaster

/**
 * Metrics of one screen: every event carries the screen id and the screen's [attributes], then the
 * event's own attributes (which win on a clash), and goes out through [MetricsEventBroadcaster]
 * under the offering id.
 */
class MetricsContext(
    private val screenId: String,
    private val offeringId: String,
    private val attributes: Map<MetricsAttributeName, String>,
) {
    fun broadcastApiEvent(eventName: MetricsEventName, attributes: Map<MetricsAttributeName, String>) =
        broadcast(eventName, attributes, appSession = false)

    fun broadcastAppSessionEvent(eventName: MetricsEventName, attributes: Map<MetricsAttributeName, String>) =
        broadcast(eventName, attributes, appSession = true)

    fun broadcastError(
        metricsName: MetricsEventName,
        errorDomain: String,
        throwable: Throwable?,
        errorMessage: String?,
        attributes: Map<MetricsAttributeName, String>,
    ) = broadcast(
        metricsName,
        attributes + buildMap {
            put(MetricsAttributeName.ERROR_DOMAIN, errorDomain)
            (errorMessage ?: throwable?.message)?.let { put(MetricsAttributeName.ERROR_DESCRIPTION, it) }
        },
        appSession = true,
    )

    private fun broadcast(eventName: MetricsEventName, eventAttributes: Map<MetricsAttributeName, String>, appSession: Boolean) {
        val all = mapOf(MetricsAttributeName.SCREEN_ID to screenId) + attributes + eventAttributes
        MetricsEventBroadcaster.broadcastEvent(eventName.value, all, offeringId, appSession)
    }
}

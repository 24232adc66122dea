package com.intuit.identity.telemetry.metrics

import com.intuit.identity.IdentityMetricEvent
import com.intuit.identity.internal.IdentityLibrary
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsEventName

/** Hands the SDK's metric events to the app's MetricEventBroadcasterDelegate. */
object MetricsEventBroadcaster {
    fun broadcastEvent(
        eventName: String,
        attributes: Map<MetricsAttributeName, String>,
        assetAlias: String,
        isAppSessionEvent: Boolean = false,
    ) {
        IdentityLibrary.metricDelegate?.eventOccurred(
            IdentityMetricEvent(eventName, attributes.mapKeys { it.key.value }, assetAlias, isAppSessionEvent)
        )
    }

    /** The error domain of a failure: the package of the code that reports it. */
    fun getErrorDomain(pkg: Package?): String = pkg?.name ?: "com.intuit.identity"
}

/** Broadcasts one client's metrics (its asset alias); null attribute values are left out. */
class MetricEventBroadcaster(private val assetAlias: String) {
    fun broadcast(eventName: MetricsEventName, attributes: Map<MetricsAttributeName, Any?>) =
        MetricsEventBroadcaster.broadcastEvent(
            eventName.value,
            attributes.mapNotNull { (key, value) -> value?.let { key to it.toString() } }.toMap(),
            assetAlias,
        )
}

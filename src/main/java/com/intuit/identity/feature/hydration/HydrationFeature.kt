/*
 * Produces a hydrated web session for a target URL in one of two ways: it returns a hydration URL
 * tagged with the device identifier, or it writes hydration cookies for the target's origin into
 * the cookie manager. Each public call runs its core work inside the stopwatch. It then broadcasts
 * a completion metric with duration, background state, network type, risk-profiler status and any
 * error message, and only then returns or rethrows. Both paths share one GraphQL-backed hydration
 * service, which is created lazily. Only the cookie path completes the optional performance
 * interaction.
 */
package com.intuit.identity.feature.hydration

import com.intuit.identity.HydratedWebSessionProvider
import com.intuit.identity.appfabric.IntuitIdentityPerformanceInteraction
import com.intuit.identity.appfabric.IntuitIdentityPerformanceInteractionType
import com.intuit.identity.appfabric.models.InteractionStatus
import com.intuit.identity.feature.hydration.http.graphql.HydrationServiceV3
import com.intuit.identity.http.graphql.GraphQLService
import com.intuit.identity.platform.NetworkState
import com.intuit.identity.platform.NetworkState.ConnectionType
import com.intuit.identity.telemetry.data.UniqueIdentifier
import com.intuit.identity.telemetry.metrics.MetricEventBroadcaster
import com.intuit.identity.telemetry.performance.Stopwatch
import com.intuit.identity.telemetry.performance.StopwatchData
import com.intuit.identity.telemetry.performance.StopwatchResult
import com.intuit.identity.util.cookie.CookieManager
import com.intuit.identity.util.url.AndroidUrlParser
import com.intuit.identity.util.url.UrlParser
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.handshake.internal.http.RiskProfiler

/**
 * Because urlParser has a default but cookieManager follows it, a positional call must still pass
 * a parser, so callers relying on the default need named arguments.
 */
class HydrationFeature(
    private val graphQLService: GraphQLService,
    private val uniqueIdentifier: UniqueIdentifier,
    private val stopwatch: Stopwatch,
    private val metricEventBroadcaster: MetricEventBroadcaster,
    private val networkState: NetworkState,
    private val riskProfiler: RiskProfiler,
    private val urlParser: UrlParser = AndroidUrlParser,
    private val cookieManager: CookieManager,
    private val identityPerformanceInteraction: IntuitIdentityPerformanceInteraction?
) : HydratedWebSessionProvider {
    /**
     * Built on first use by either path, and the same instance then serves both.
     */
    private val hydrationServiceV3: HydrationServiceV3 by lazy {
        HydrationServiceV3(graphQLService, urlParser)
    }

    // region API - Hydrated Web Session Url Provider
    suspend fun getWebSessionHydrationUrl(targetUrl: String, realmId: String? = null): String {
        // Failures inside the block come back as a Failure result carrying the exception, which
        // lets the metric go out before the exception is rethrown below.
        val result = stopwatch.measureExecutionTime {
            getWebSessionHydrationUrlCore(targetUrl, realmId)
        }

        return when (result) {
            is StopwatchResult.Success -> {
                // Duration is sent in seconds from whole milliseconds, so 1234 ms becomes 1.234.
                // On success the error description is null.
                broadcastCompletionMetric(
                    MetricsEventName.RETRIEVE_WEB_SESSION_HYDRATION_URL_ASYNC_COMPLETED,
                    result.stopwatchData
                )
                result.result
            }

            is StopwatchResult.Failure -> {
                broadcastCompletionMetric(
                    MetricsEventName.RETRIEVE_WEB_SESSION_HYDRATION_URL_ASYNC_COMPLETED,
                    result.stopwatchData,
                    result.exception
                )
                // The caller receives the original exception, but only after the failure has been
                // recorded.
                throw result.exception
            }
        }
    }

    private suspend fun getWebSessionHydrationUrlCore(targetUrl: String, realmId: String? = null): String {
        val rawHydrationUrl = hydrationServiceV3.createHydrationUrl(targetUrl, realmId)
        // The identifier is added as an ivid query parameter to whatever URL the hydration service
        // returned.
        return urlParser.parse(rawHydrationUrl).buildUpon()
            .appendQueryParameter("ivid", uniqueIdentifier.getIdentifier())
            .build()
            .toString()
    }
    // end region

    // region API - Hydrated Web Session Provider
    override suspend fun hydrateWebSession(targetUrl: String, realmId: String?) {
        val result = stopwatch.measureExecutionTime {
            hydrateWebSessionCore(targetUrl, realmId)
        }
        when (result) {
            is StopwatchResult.Success -> {
                broadcastCompletionMetric(
                    MetricsEventName.WEB_SESSION_HYDRATION_ASYNC_COMPLETED,
                    result.stopwatchData
                )
                // When no interaction object was supplied, this step is skipped. The URL path
                // never completes an interaction.
                identityPerformanceInteraction?.completeCustomerInteraction(
                    IntuitIdentityPerformanceInteractionType.AccountManagerHydration.withPrefix,
                    InteractionStatus.SUCCESS
                )
                return result.result
            }

            is StopwatchResult.Failure -> {
                broadcastCompletionMetric(
                    MetricsEventName.WEB_SESSION_HYDRATION_ASYNC_COMPLETED,
                    result.stopwatchData,
                    result.exception
                )
                // On failure the interaction is still closed before the exception propagates, so
                // it is not left open.
                identityPerformanceInteraction?.completeCustomerInteraction(
                    IntuitIdentityPerformanceInteractionType.AccountManagerHydration.withPrefix,
                    result.exception?.let { InteractionStatus.FAILURE } ?: InteractionStatus.SUCCESS
                )
                throw result.exception
            }
        }
    }

    private suspend fun hydrateWebSessionCore(targetUrl: String, realmId: String?) {
        // The same identifier used in the URL path is handed to the service here so it can go into
        // the cookies instead.
        val ivid = uniqueIdentifier.getIdentifier()
        val cookies = hydrationServiceV3.createHydrationCookies(targetUrl, realmId, ivid)
        val urlObject = urlParser.parse(targetUrl)
        val domainUrl = "${urlObject.scheme}://${urlObject.host}"

        // This runs last, so no cookies are written if the service call or URL parsing throws.
        cookieManager.setCookies(domainUrl, cookies)
    }
    // end region

    // region Private Helper(s)
    private fun broadcastCompletionMetric(
        eventName: MetricsEventName,
        stopwatchData: StopwatchData,
        exception: Exception? = null
    ) =
        metricEventBroadcaster.broadcast(
            eventName,
            mapOf(
                MetricsAttributeName.EVENT_CATEGORY to "api",
                MetricsAttributeName.TIME_MEASUREMENT to stopwatchData.duration.inWholeMilliseconds.toDouble() / 1000,
                MetricsAttributeName.APP_WAS_BACKGROUNDED to stopwatchData.appEnteredBackgroundDuringExecution,
                MetricsAttributeName.NETWORK_TYPE to getStringValue(networkState.connectionType),
                MetricsAttributeName.RISK_PROFILER_SESSION_ID_RETRIEVAL_STATUS to (riskProfiler.isLastProfileSuccessful()).toString(),
                MetricsAttributeName.ERROR_DESCRIPTION to exception?.message
            )
        )
    //end region

    companion object {
        // The when has no else branch, so adding a ConnectionType forces a label to be chosen here
        // before the code compiles.
        private fun getStringValue(connectionType: ConnectionType): String {
            return when (connectionType) {
                ConnectionType.None -> "disconnected"
                ConnectionType.Unknown -> "unknown"
                ConnectionType.Cellular -> "cellular"
                ConnectionType.Wifi -> "wifi"
                ConnectionType.Ethernet -> "wiredEthernet"
            }
        }
    }
}

/*
 * Builds a client's shared collaborators once, when the class is constructed, from the context and
 * the configuration, and features read them as fields. The one OkHttpClient is used by the FIDO
 * calls and by every GraphQLService that graphQLService creates. Each new GraphQLService targets
 * the environment's /v2/graphql endpoint with the token lambda the caller gives it.
 */
package com.intuit.identity.internal

import android.content.Context
import com.intuit.identity.IdentityConfiguration
import com.intuit.identity.http.graphql.GraphQLService
import com.intuit.identity.platform.NetworkState
import com.intuit.identity.telemetry.data.UniqueIdentifier
import com.intuit.identity.telemetry.metrics.MetricEventBroadcaster
import com.intuit.identity.telemetry.performance.Stopwatch
import com.intuit.identity.util.cookie.CookieManager
import com.intuit.spc.authorization.handshake.internal.http.RiskProfiler
import okhttp3.OkHttpClient

/** The collaborators one client shares between its features and users. */
class IdentityDependencies internal constructor(context: Context, private val configuration: IdentityConfiguration) {
    /** From the configuration's builder, if it has one. */
    val okHttpClient: OkHttpClient = (configuration.okHttpClientBuilder ?: OkHttpClient.Builder()).build()
    /**
     * Reads or creates the installation identifier kept in the SDK's shared preferences.
     */
    val uniqueIdentifier = UniqueIdentifier(context)
    /**
     * Uses the library-wide lifecycle controller, so a move to the background is seen across all
     * activities of the app.
     */
    val stopwatch = Stopwatch(IdentityLibrary.appLifecycleController)
    /**
     * The asset alias tags every metric this client broadcasts.
     */
    val metricEventBroadcaster = MetricEventBroadcaster(configuration.assetAlias.value)
    /**
     * Reads the connection type each time it is asked; nothing is cached here.
     */
    val networkState = NetworkState(context)
    val riskProfiler = RiskProfiler()
    val cookieManager = CookieManager()

    /** GraphQL endpoint of the configured environment, authorised with [accessToken]. */
    fun graphQLService(accessToken: () -> String?) =
        GraphQLService(okHttpClient, "${configuration.environment.identityServiceUrl}/v2/graphql", accessToken)
}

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
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** The collaborators one client shares between its features and users. */
class IdentityDependencies internal constructor(val context: Context, val configuration: IdentityConfiguration) {
    /**
     * From the configuration's builder (if any). A call never waits longer than 15 s unless the
     * builder sets its own call timeout.
     */
    val okHttpClient: OkHttpClient = (configuration.okHttpClientBuilder ?: OkHttpClient.Builder()).build().let {
        if (it.callTimeoutMillis == 0) it.newBuilder().callTimeout(15, TimeUnit.SECONDS).build() else it
    }
    val uniqueIdentifier = UniqueIdentifier(context)
    val stopwatch = Stopwatch(IdentityLibrary.appLifecycleController)
    val metricEventBroadcaster = MetricEventBroadcaster(configuration.assetAlias.value)
    val networkState = NetworkState(context)
    val riskProfiler = RiskProfiler()
    val cookieManager = CookieManager()

    /** GraphQL endpoint of the configured environment, authorised with [accessToken]. */
    fun graphQLService(accessToken: () -> String?) =
        GraphQLService(okHttpClient, "${configuration.environment.identityServiceUrl}/v2/graphql", accessToken)
}

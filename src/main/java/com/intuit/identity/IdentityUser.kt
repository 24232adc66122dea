/*
 * Public view of a signed-in user: its identity fields plus web-session hydration.
 * hydrateWebSession is delegated to the HydrationFeature through Kotlin's by clause, and
 * getWebSessionHydrationUrl forwards explicitly.
 */
package com.intuit.identity

import com.intuit.identity.feature.hydration.HydrationFeature
import com.intuit.identity.internal.IdentityDependencies
import okhttp3.OkHttpClient

/** The signed-in user of a client; web sessions are hydrated for this user. */
class IdentityUser internal constructor(
    val userIdPseudonym: String,
    val username: String?,
    internal val identityDependencies: IdentityDependencies,
    private val hydrationFeature: HydrationFeature,
    val authorizationState: AuthorizationState,
    internal val okHttpClientBuilder: OkHttpClient.Builder?,
) : HydratedWebSessionProvider by hydrationFeature {
    /**
     * realmId defaults to null, so callers may pass only the target URL.
     */
    suspend fun getWebSessionHydrationUrl(targetUrl: String, realmId: String? = null): String =
        hydrationFeature.getWebSessionHydrationUrl(targetUrl, realmId)
}

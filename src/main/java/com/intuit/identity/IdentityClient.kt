/*
 * Wires one client's parts together around the stored session. AuthorizationClient owns the secure
 * session data and calls sessionChanged when it changes; that pushes a new UserChangeKey into
 * userChangeKeys, and currentUser turns each key into an IdentityUser through
 * IdentityClientUserCollector. Internal events go into internalEvents, and a collector started in
 * init maps them onto identityEvents. The features and the credentials provider are built from the
 * shared IdentityDependencies. Each property initializer may only use properties declared above
 * it, so their order matters.
 */
package com.intuit.identity

import android.content.Context
import com.intuit.identity.appfabric.IntuitIdentityPerformanceInteraction
import com.intuit.identity.components.lifecycle.AppLifecycleController
import com.intuit.identity.feature.fido.FidoFeature
import com.intuit.identity.feature.hydration.HydrationFeature
import com.intuit.identity.feature.sio.http.graphql.models.SignInWithVerifierTokenRequest.SignInWithVerifierTokenResult
import com.intuit.identity.internal.IdentityDependencies
import com.intuit.identity.internal.IdentityLibrary
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The central SDK client of one app token. Created through `IdentityClient(configuration)` after
 * `initializeIntuitIdentity`; holds the stored session, the public events and the features.
 */
class IdentityClient internal constructor(val configuration: IdentityConfiguration, context: Context) {
    /**
     * The application context is kept so the client never holds an Activity.
     */
    val context: Context = context.applicationContext

    internal val identityDependencies = IdentityDependencies(this.context, configuration)

    /**
     * With SupervisorJob, a failing child coroutine does not cancel the scope or its other
     * children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("IdentityClient"))

    /** Events of the SDK's flows, mapped by IdentityClientEventCollector onto [identityEvents]. */
    internal val internalEvents = MutableSharedFlow<InternalEvent>(extraBufferCapacity = 64)

    /**
     * Without replay, emissions made while nobody collects are dropped. The extra buffer lets emit
     * return at once while up to 64 events wait for slow collectors.
     */
    internal val _identityEvents = MutableSharedFlow<IdentityEvent>(extraBufferCapacity = 64)
    val identityEvents: SharedFlow<IdentityEvent> = _identityEvents

    /**
     * Must be created before userChangeKeys, whose initial value reads its secure data.
     */
    val authorizationClient = AuthorizationClient(this)

    /**
     * StateFlow drops values equal to the current one. Because UserChangeKey is a data class,
     * currentUser re-emits only when the pseudonym, username or state actually changes.
     */
    private val userChangeKeys = MutableStateFlow(currentUserChangeKey())

    /** The signed-in user, re-emitted whenever the stored session changes (null when signed out). */
    val currentUser: Flow<IdentityUser?> = flow { userChangeKeys.collect(IdentityClientUserCollector(this, this@IdentityClient)) }

    val identityPerformanceInteraction: IntuitIdentityPerformanceInteraction?
        get() = configuration.identityPerformanceInteraction

    val appLifecycleController: AppLifecycleController get() = IdentityLibrary.appLifecycleController

    val clientCredentialsProvider = ClientCredentialsProvider(
        identityDependencies.okHttpClient,
        "${configuration.environment.identityServiceUrl}/oauth2/v1/tokens/bearer",
        configuration.appToken.value,
    )

    /**
     * The token lambda is read per request, so GraphQL calls use the session's current access
     * token, not the one present at construction.
     */
    val hydrationFeature = HydrationFeature(
        graphQLService = identityDependencies.graphQLService { authorizationClient.secureDataInternal.oauth2Session?.accessToken },
        uniqueIdentifier = identityDependencies.uniqueIdentifier,
        stopwatch = identityDependencies.stopwatch,
        metricEventBroadcaster = identityDependencies.metricEventBroadcaster,
        networkState = identityDependencies.networkState,
        riskProfiler = identityDependencies.riskProfiler,
        cookieManager = identityDependencies.cookieManager,
        identityPerformanceInteraction = configuration.identityPerformanceInteraction,
    )

    val fidoFeature = FidoFeature(this)

    var verifierToken: String? = null

    init {
        // UNDISPATCHED runs the coroutine until collect subscribes, before init returns, so events
        // emitted right after construction reach the collector instead of being dropped.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { internalEvents.collect(IdentityClientEventCollector(this@IdentityClient)) }
    }

    suspend fun signInWithVerifierToken(verifierToken: String): SignInWithVerifierTokenResult =
        fidoFeature.signInWithVerifierToken(verifierToken)

    /** The user of the stored session, or null when nobody is signed in. */
    suspend fun getCurrentUser(): IdentityUser? {
        // The collector is run once with a lambda as its FlowCollector; user stays null unless the
        // collector emits a user.
        var user: IdentityUser? = null
        IdentityClientUserCollector({ user = it }, this).emit(currentUserChangeKey())
        return user
    }

    /** Deletes the stored session and tokens, then reports SignOutCompleted. */
    suspend fun signOut() {
        // The session is cleared before SignOutCompleted is emitted, so subscribers to that event
        // already see it gone.
        authorizationClient.secureDataInternal.transactionAsync { it.clear() }
        internalEvents.emit(InternalEvent.SignOutCompleted)
    }

    /** Hands an event of the SDK's flows to the event collector. */
    internal suspend fun sendInternalEvent(event: InternalEvent) = internalEvents.emit(event)

    /**
     * Passed to SecureData as its change callback in AuthorizationClient.
     */
    internal fun sessionChanged() {
        userChangeKeys.value = currentUserChangeKey()
    }

    /**
     * Null when there is no session, so every signed-out state maps to the same key.
     */
    private fun currentUserChangeKey(): UserChangeKey? =
        authorizationClient.secureDataInternal.oauth2Session?.let {
            UserChangeKey(it.userIdPseudonym, it.username, authorizationClient.authorizationState)
        }

    data class UserChangeKey(
        val userIdPseudonym: String,
        val username: String?,
        val authorizationState: AuthorizationState,
    )

    companion object {
        /**
         * Volatile so a token set on one thread is seen by readers on others.
         */
        @Volatile private var currentAppToken: AppToken? = null

        /** App token of the client created last. */
        var appToken: AppToken
            get() = currentAppToken ?: throw IllegalStateException("No IdentityClient has been created")
            /**
             * Only the library sets this; until then, the getter throws.
             */
            internal set(value) {
                currentAppToken = value
            }
    }
}

/**
 * Creates a new client from the configuration. getIdentityClient returns the one held for an app
 * token.
 */
@Throws(IllegalStateException::class, IntuitIdentityWrappedException::class)
fun IdentityClient(configuration: IdentityConfiguration): IdentityClient =
        IdentityLibrary.createIdentityClient(configuration)

@Throws(IllegalStateException::class)
fun getIdentityClient(appToken: AppToken): IdentityClient =
        IdentityLibrary.getAppTokenDependencies(appToken).identityClient

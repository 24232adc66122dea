package com.intuit.identity

import android.app.Application
import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import com.brivador.android.catshark.auth.IdentityClientManager
import com.google.firebase.FirebaseApp
import com.intuit.identity.appfabric.IntuitIdentityPerformanceInteraction
import com.intuit.identity.appfabric.IntuitIdentityPerformanceInteractionType.AccountManagerHydration
import com.intuit.identity.appfabric.models.InteractionStatus
import com.intuit.identity.internal.OAuth2Session
import com.intuit.identity.stub.IdentityServiceStandIn
import com.intuit.iip.common.GlobalConstants
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsEventName
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The identity client and its web-session hydration, against the identity service stand-in. */
@RunWith(RobolectricTestRunner::class)
class IdentityClientTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val standIn = IdentityServiceStandIn(registeredClientIds = setOf("kiosk-test"))
    private val metrics = CopyOnWriteArrayList<IdentityMetricEvent>()
    private val logs = CopyOnWriteArrayList<Pair<IdentityLogLevel, String>>()
    /**
     * Access token access-1, pseudonym pseudo-1, username kiosk.user and one realm id; later
     * assertions expect exactly these values back.
     */
    private val session = OAuth2Session("access-1", "refresh-1", "pseudo-1", "kiosk.user", listOf("4620816365"))

    @Before
    fun setUp() {
        initializeIntuitIdentity(app, object : IdentityLogListener {
            override fun log(logLevel: IdentityLogLevel, message: String, throwable: Throwable?) { logs += logLevel to message }
        }, IdentityLogLevel.Warn, object : MetricEventBroadcasterDelegate {
            override fun eventOccurred(event: IdentityMetricEvent) { metrics += event }
        })
    }

    @After
    fun tearDown() {
        standIn.close()
        FirebaseApp.clearInstancesForTest()
    }

    private fun client(builder: OkHttpClient.Builder? = standIn.okHttpClientBuilder(),
                       interaction: IntuitIdentityPerformanceInteraction? = null, alias: String = "Intuit.sbg.qbm.qbmandroid") =
        IdentityClient(IdentityConfiguration(environment = IdentityEnvironment.Production, appToken = AppToken("kiosk-test"),
            assetAlias = AssetAlias(alias), assetId = AssetId("1"), termsOfServiceUrl = URL("https://accounts.vendor.example/terms"),
            customerSupportUrl = null, okHttpClientBuilder = builder, identityPerformanceInteraction = interaction))

    @Test
    fun appStartCreatesTheKioskClient_clientsKeptByAppToken_logLevelAndListener() {
        // The app's own client, created at app start, is found under PROD_APP_TOKEN.
        assertSame(IdentityClientManager.identityClient, getIdentityClient(IdentityClientManager.PROD_APP_TOKEN))
        val client = client()
        // Constructing a client registers it under its app token and sets IdentityClient.appToken
        // to that token.
        assertSame(client, getIdentityClient(AppToken("kiosk-test")))
        assertEquals(AppToken("kiosk-test"), IdentityClient.appToken)
        // Looking up a token with no client throws instead of returning null.
        assertThrows(IllegalStateException::class.java) { getIdentityClient(AppToken("no-such-app")) }
        assertThrows(IntuitIdentityException::class.java) { client(alias = "Intuit.no.such.alias") }

        Logger.logInfo("below the level")
        Logger.logWarn("at the level")
        // With the level at Warn, the info message is dropped, so the warning is the only entry.
        assertEquals(listOf(IdentityLogLevel.Warn to "at the level"), logs)
    }

    @Test
    fun internalEventsBecomePublicEvents_userComesFromTheStoredSession() = runBlocking {
        val client = client()
        // The collector starts undispatched, so it is subscribed to identityEvents before send
        // runs and cannot miss an event emitted at once. The wait is capped at 5 seconds.
        suspend fun publicEventAfter(send: suspend () -> Unit): IdentityEvent = coroutineScope {
            val next = async(start = CoroutineStart.UNDISPATCHED) { client.identityEvents.first() }
            send()
            withTimeout(5_000) { next.await() }
        }
        // A back button during sign-up surfaces as a canceled sign-in.
        assertEquals(IdentityEvent.SignIn(SignInUpResult.Canceled), publicEventAfter { client.sendInternalEvent(InternalEvent.SignUp.BackButton) })

        // Success without a stored user: SignedOut and a SIGN_IN_FAILURE metric.
        assertEquals(IdentityEvent.SignedOut, publicEventAfter { client.sendInternalEvent(InternalEvent.SignIn.Success) })
        // single() also proves that no other metric was broadcast up to this point.
        val failure = metrics.single()
        assertEquals(MetricsEventName.SIGN_IN_FAILURE.value, failure.name)
        assertEquals(app.getString(R.string.intuit_identity_user_null_after_signed_in), failure.attributes["error_description"])

        // Storing the session here is what lets the next success event resolve a user.
        client.authorizationClient.secureDataInternal.transactionAsync { it.setOAuth2Session(session) }
        // A passed FIDO challenge also becomes a SignIn, with the user built from the stored
        // session.
        val signIn = publicEventAfter { client.sendInternalEvent(InternalEvent.Fido.Challenge.Passed) } as IdentityEvent.SignIn
        val user = (signIn.result as SignInUpResult.Success).user
        assertEquals("pseudo-1" to "kiosk.user", user.userIdPseudonym to user.username)
        assertEquals(AuthorizationState.SignedIn, user.authorizationState)
        assertEquals("pseudo-1", client.currentUser.first()?.userIdPseudonym)

        // Sign-out emits SignedOut and clears both the direct and the flow forms of the current
        // user.
        assertEquals(IdentityEvent.SignedOut, publicEventAfter { client.signOut() })
        assertNull(client.getCurrentUser())
        assertNull(client.currentUser.first())
    }

    @Test
    fun clientCredentialHeadersFromTheTokenEndpoint_reusedUntilExpiry() = runBlocking {
        val provider = client().clientCredentialsProvider
        val headers = provider.getAuthorizationHeaders()
        // Expects the word Bearer followed by exactly 32 word characters.
        assertTrue(headers.toString(), headers.getValue("Authorization").matches(Regex("Bearer \\w{32}")))
        assertEquals(headers, provider.getAuthorizationHeaders())
        assertEquals(1, standIn.server.requestCount)
        val request = standIn.server.takeRequest()
        assertEquals("/oauth2/v1/tokens/bearer" to "grant_type=client_credentials&client_id=kiosk-test", request.path to request.body.readUtf8())

        // A token that lives only 30 seconds is not reused even for an immediate second call, so
        // the two headers differ.
        val shortLived = IdentityServiceStandIn(tokenLifetimeSeconds = 30)
        try {
            val expiring = client(builder = shortLived.okHttpClientBuilder()).clientCredentialsProvider
            assertTrue(expiring.getAuthorizationHeaders() != expiring.getAuthorizationHeaders())
        } finally {
            shortLived.close()
        }
    }

    @Test
    fun webSessionHydration_urlWithIvid_cookiesForTheTargetHost_metricsAndInteraction() = runBlocking {
        val completed = CopyOnWriteArrayList<Pair<String, InteractionStatus>>()
        val client = client(interaction = IntuitIdentityPerformanceInteraction { name, status, _ -> completed += name to status })
        client.authorizationClient.secureDataInternal.transactionAsync { it.setOAuth2Session(session) }
        val user = client.getCurrentUser()!!

        val url = Uri.parse(user.getWebSessionHydrationUrl("https://books.vendor.example/app/home", "4620816365"))
        // The ivid is read from the library's auth preferences, so the URL and the cookie can both
        // be compared with it.
        val ivid = app.getSharedPreferences(GlobalConstants.AUTH_CLIENT_PREFERENCES_FILE_KEY, Context.MODE_PRIVATE)
            .getString(GlobalConstants.UNIQUE_IDENTIFIER_PREFERENCE_KEY, null)!!
        // The URL points at the accounts host and carries the target page, the realm id and the
        // ivid as query parameters.
        assertEquals("accounts.vendor.example", url.host)
        assertEquals(listOf("https://books.vendor.example/app/home", "4620816365", ivid),
            listOf("target", "realmId", "ivid").map { url.getQueryParameter(it) })
        assertEquals("Bearer access-1", standIn.server.takeRequest().getHeader("Authorization"))
        val metric = metrics.single()
        assertEquals(MetricsEventName.RETRIEVE_WEB_SESSION_HYDRATION_URL_ASYNC_COMPLETED.value, metric.name)
        assertEquals(listOf("api", "false"), listOf(metric.attributes["event_category"], metric.attributes["risk_profiler_session_id_retrieval_status"]))

        // Hydration sets the session and ivid cookies on the target page's host, and reports the
        // interaction as SUCCESS.
        user.hydrateWebSession("https://books.vendor.example/app/home", null)
        val cookies = CookieManager.getInstance().getCookie("https://books.vendor.example").orEmpty()
        assertTrue(cookies, cookies.contains("ius_session=") && cookies.contains("ivid=$ivid"))
        assertEquals(listOf(AccountManagerHydration.withPrefix to InteractionStatus.SUCCESS), completed)

        // A target that is not a URL fails with IntuitIdentityException; the interaction is
        // reported as FAILURE, and a completion metric is still broadcast.
        val failed = runCatching { user.hydrateWebSession("not a url", null) }
        assertTrue(failed.toString(), failed.exceptionOrNull() is IntuitIdentityException)
        assertEquals(AccountManagerHydration.withPrefix to InteractionStatus.FAILURE, completed.last())
        assertEquals(MetricsEventName.WEB_SESSION_HYDRATION_ASYNC_COMPLETED.value, metrics.last().name)
    }
}

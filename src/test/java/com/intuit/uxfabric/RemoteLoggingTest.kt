/*
 * Runs the app's auth delegate and DefaultLoggingDelegate over HTTP against in-process servers:
 * IdentityServiceStandIn answers the identity client, and a MockWebServer dispatched by
 * LoggingServiceStandIn receives the log events. identityClientAt swaps IdentityClientManager's
 * OkHttp builder, recreates the client and queues a closer. shutDown runs the closers and resets
 * the static builder, the logging instance, the cached lines and Firebase. The first test compares
 * the coroutine and callback forms of the header call for a registered and an unregistered client
 * token. The second follows log lines from the shared cache to the logging endpoint.
 */
package com.intuit.uxfabric

import com.brivador.android.catshark.appshell.AppFabricManager
import com.brivador.android.catshark.auth.IdentityClientManager
import com.google.firebase.FirebaseApp
import com.intuit.identity.stub.IdentityServiceStandIn
import com.intuit.logging.stub.LoggingServiceStandIn
import com.intuit.uxfabric.context.interfaces.BaseViewContextDelegate
import com.intuit.uxfabric.context.interfaces.IContextDelegate
import com.intuit.uxfabric.logging.AssetManager
import com.intuit.uxfabric.logging.DefaultLoggingDelegate
import com.intuit.uxfabric.logging.interfaces.LogLevelType
import com.intuit.uxfabric.logging.interfaces.LogSource
import com.intuit.uxfabric.shared.interfaces.appshellerror.AppShellError
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletion
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletionCallback
import com.intuit.uxfabric.utils.AppShellErrorCodes.AppShellErrorCode
import com.intuit.uxfabric.utils.config.ConfigManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's auth delegate against the identity stand-in; its logs to the logging stand-in. */
@RunWith(RobolectricTestRunner::class)
class RemoteLoggingTest {
    /**
     * Registering this token with the identity server is what makes the header requests succeed.
     */
    private val appToken = IdentityClientManager.PROD_APP_TOKEN.value
    /**
     * Cleanup actions that shutDown runs in order, one per server started in the test.
     */
    private val servers = mutableListOf<() -> Unit>()

    private fun identityClientAt(identity: IdentityServiceStandIn) {
        servers.add { identity.close() }
        // Set first, so the client created on the next line is built with it.
        IdentityClientManager.okHttpClientBuilder = identity.okHttpClientBuilder()
        IdentityClientManager.createIdentityClient()
    }

    /**
     * runBlocking waits for the suspend call; the result is a Success with the headers or a
     * Failure with an AppShellError.
     */
    private fun headers(): ICompletion<Map<String, String>> =
        runBlocking { AppFabricManager.shellAuthClientDelegate.getApplicationHeadersWithCoroutine() }

    /** The callback form's answer: the headers or the AppShellError. */
    private fun callbackHeaders(): Any? = CompletableFuture<Any?>().also { answer ->
        AppFabricManager.shellAuthClientDelegate.getApplicationAuthHeaders(object : ICompletionCallback<Map<String, String>> {
            // Both outcomes complete the future normally, so the caller gets either the header map
            // or the error itself without unwrapping an exception; the wait is limited to 10
            // seconds.
            override fun onSuccess(result: Map<String, String>?) { answer.complete(result) }
            override fun onFailure(error: AppShellError) { answer.complete(error) }
        })
    }.get(10, TimeUnit.SECONDS)

    /** What FirebaseInitProvider does at a device's start (Robolectric runs no providers): Crashlytics records failures. */
    @Before
    fun startFirebase() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
    }

    @After
    fun shutDown() {
        // Closes every server this test started, then resets the shared logging state the second
        // test relies on: no library instance and no cached lines.
        servers.forEach { it() }
        IdentityClientManager.okHttpClientBuilder = null // static: later tests start the app unchanged
        (AppFabricManager.loggingDelegate as DefaultLoggingDelegate).clearLoggingInstance()
        DefaultLoggingDelegate.cachedLogs.clear()
        FirebaseApp.clearInstancesForTest()
    }

    @Test
    fun authDelegateAnswersIdentityHeadersOrUnAuthorizedError() {
        // Only the app's token is registered, so both header forms succeed and must give the same
        // map.
        identityClientAt(IdentityServiceStandIn(registeredClientIds = setOf(appToken)))
        val headers = (headers() as ICompletion.Success).value
        // Bearer followed by word characters only.
        assertTrue(headers["Authorization"]!!.matches(Regex("Bearer \\w+")))
        assertEquals(headers, callbackHeaders())

        // A new identity client whose server lacks the app's token; the same auth delegate now
        // reports UnAuthorizedError in both forms.
        identityClientAt(IdentityServiceStandIn(registeredClientIds = setOf("another-app")))
        assertEquals(AppShellErrorCode.UnAuthorizedError.value, (headers() as ICompletion.Failure).error.code)
        assertEquals(AppShellErrorCode.UnAuthorizedError.value, (callbackHeaders() as AppShellError).code)
    }

    @Test
    fun logsAreCachedUntilConfiguredThenSentWithDestinationsContextAndIdentityHeader() {
        identityClientAt(IdentityServiceStandIn(registeredClientIds = setOf(appToken)))
        val service = LoggingServiceStandIn()
        val server = MockWebServer().also { it.dispatcher = service; it.start(); servers.add(it::shutdown) }
        (AppFabricManager.loggingDelegate as DefaultLoggingDelegate).clearLoggingInstance()
        // Starts from no cached lines and no asset alias, so nothing left from the app's start
        // affects the destinations checked below.
        DefaultLoggingDelegate.cachedLogs.clear()
        AssetManager.appAssetAlias = null
        // Each delegate is built straight from a JSON text, with the app's config, auth and
        // context delegates.
        fun delegate(json: String) = DefaultLoggingDelegate(json, ConfigManager.getAppConfig()!!,
            AppFabricManager.shellAuthClientDelegate, AppFabricManager.contextDelegate)
        // Joins the child jobs of the delegate's coroutine scope, so the work each log started is
        // done before the asserts.
        fun settle(d: DefaultLoggingDelegate) = runBlocking { d.coroutineContext.job.children.forEach { it.join() } }

        // a JSON that cannot be read: the line stays cached and the next log tries again
        val unreadable = delegate("{\"appId\": ")
        // The props map should come out as the event's props, as the shift check below shows.
        unreadable.log(LogLevelType.warn, "before configuration", mapOf("shift" to "early"))
        settle(unreadable)
        // readable but without an endpoint: IntuitLogging refuses it (ILException), the lines stay cached
        val noEndpoint = delegate("{\"appId\": \"x\"}")
        noEndpoint.logSource = LogSource.SHELL // its cached line keeps this source when another delegate flushes it
        noEndpoint.log(LogLevelType.debug, "no endpoint yet", null)
        settle(noEndpoint)
        // Both lines are expected in the shared cache, and the logger is still not initialized.
        assertEquals(2, DefaultLoggingDelegate.cachedLogs.size)
        assertEquals(DefaultLoggingDelegate.LoggingStatus.NOT_INITIALIZED, DefaultLoggingDelegate.loggerStatus)

        val appId = "Intuit.timecapture.core.qbtimekioskandroid"
        // The endpoint points at the mock server, so this configuration is accepted; the two
        // cached lines are expected to go out first, then this one.
        val configured = delegate("""{"appId": "$appId", "oilVersion": "v2", "endpoint": "${server.url("/oil/v2/events")}"}""")
        configured.log(LogLevelType.error, "after configuration", null)
        settle(configured)
        // Headers are fetched again to compare with the Authorization the logging service received
        // with the first event.
        val authorization = (headers() as ICompletion.Success).value["Authorization"]
        // The library sends on a single thread, one request after another, so the events arrive in
        // the order they were handed over.
        val first = service.nextEvent()!!
        val second = service.nextEvent()!!
        val third = service.nextEvent()!!
        assertEquals(authorization, first.authorization)
        assertEquals(listOf("warn", "before configuration", "debug", "no endpoint yet", "error", "after configuration"),
            listOf(first, second, third).flatMap { listOf(it.json["level"], it.json["message"]) })
        val props = first.json.getJSONObject("props")
        assertEquals("early", props["shift"])
        // An APP line lists only the app id in its props destination, while the event's
        // destinations list holds both the app id and the shell's own id.
        assertEquals(listOf(appId), props.getJSONArray("oilProps.destination").toList())
        assertEquals(setOf(appId, "Intuit.app.shell.mobile.android"), first.json.getJSONArray("destinations").toList().toSet())
        val shellProps = second.json.getJSONObject("props")
        // The SHELL line keeps the source it had when it was cached and lists the shell id in its
        // props destinations too.
        assertEquals(setOf(appId, "Intuit.app.shell.mobile.android") to "SHELL",
            shellProps.getJSONArray("oilProps.destination").toList().toSet() to shellProps.getJSONObject("context")["logSource"])
        val context = props.getJSONObject("context")
        // Expected context: the app_name string, an empty realm id, environment PROD and source
        // APP.
        assertEquals(listOf(RuntimeEnvironment.getApplication().getString(com.brivador.android.catshark.R.string.app_name), "", "PROD", "APP"),
            listOf(context["appName"], context["realmId"], context["environment"], context["logSource"]))

        // configured: a widget's log goes straight out, to its registered alias and the extra String destinations
        configured.logSource = LogSource.WIDGET
        // The view context delegate gives this line a widget id.
        configured.contextDelegate = BaseViewContextDelegate(AppFabricManager.contextDelegate, IContextDelegate.WidgetInfo("timesheet", "3.1"))
        // Registers the destination id for the widget timesheet; it is expected among the
        // destinations of that widget's lines.
        configured.registerWidgetDestinationAlias("timesheet", "Intuit.widget.timesheet")
        // Only String entries are kept: Intuit.extra joins the destinations, 7 is left out, and
        // the key itself is removed from the props.
        configured.log(LogLevelType.info, "later", mapOf("additionalLogDestinations" to listOf("Intuit.extra", 7)))
        // Once configured, the line is sent right away instead of being cached.
        assertTrue(DefaultLoggingDelegate.cachedLogs.isEmpty())
        val later = service.nextEvent()!!.json
        val laterProps = later.getJSONObject("props")
        assertEquals("later", later["message"])
        assertEquals(setOf(appId, "Intuit.widget.timesheet", "Intuit.extra"), laterProps.getJSONArray("oilProps.destination").toList().toSet())
        assertFalse(laterProps.has("additionalLogDestinations"))
        assertEquals("timesheet" to "WIDGET", laterProps.getJSONObject("context").let { it["widgetId"] to it["logSource"] })
    }

    /**
     * Reads a JSONArray by index into a Kotlin list, so its contents can be compared with
     * assertEquals.
     */
    private fun org.json.JSONArray.toList() = (0 until length()).map { get(it) }
}

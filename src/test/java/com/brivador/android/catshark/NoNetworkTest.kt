package com.brivador.android.catshark

import android.webkit.WebViewClient
import com.brivador.android.catshark.appshell.AppFabricManager
import com.brivador.android.catshark.auth.IdentityClientManager
import com.brivador.android.catshark.fragments.KioskFragment
import com.brivador.android.catshark.fragments.NoNetworkFragment
import com.intuit.identity.stub.IdentityServiceStandIn
import com.intuit.logging.stub.LoggingServiceStandIn
import com.intuit.uxfabric.logging.DefaultLoggingDelegate
import com.intuit.uxfabric.utils.config.ConfigManager
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A page that fails to load is logged and recorded, the no-network screen shows, Retry brings the kiosk back. */
class NoNetworkTest : KioskTestBase() {

    @Test
    fun loadFailureIsLoggedRecordedAndRetried() {
        val identity = IdentityServiceStandIn(registeredClientIds = setOf(IdentityClientManager.PROD_APP_TOKEN.value))
        val service = LoggingServiceStandIn()
        val server = MockWebServer().apply { dispatcher = service; start() }
        try {
            IdentityClientManager.okHttpClientBuilder = identity.okHttpClientBuilder()
            IdentityClientManager.createIdentityClient()
            startKiosk("client_url", "acme")
            // the logging JSON names the service: here the stand-in
            (AppFabricManager.loggingDelegate as DefaultLoggingDelegate).clearLoggingInstance()
            AppFabricManager.loggingDelegate = DefaultLoggingDelegate(
                """{"appId": "Intuit.timecapture.core.qbtimekioskandroid", "oilVersion": "v2", "endpoint": "${server.url("/oil/v2/events")}"}""",
                ConfigManager.getAppConfig()!!, AppFabricManager.shellAuthClientDelegate, AppFabricManager.contextDelegate)
            // The URL loaded at start is reused as the failing URL, so the reload after Retry can
            // be compared with it.
            val failing = loadedUrl()

            // Reports a host-lookup failure for the loaded page, as the WebView would when the
            // name does not resolve.
            shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", failing)
            assertTrue(shownFragment() is NoNetworkFragment)
            val event = service.nextEvent()!!.json
            assertEquals("Kiosk failed to render", event["message"])
            val props = event.getJSONObject("props")
            // client_url carries startKiosk's second argument, "acme", not the literal
            // "client_url".
            assertEquals(listOf("acme", WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", failing),
                listOf(props["client_url"], props["error_code"], props["error_description"], props["failing_url"]))
            val recorded = "Fail Url: $failing"
            // The file may appear only after the callback returns, hence waitFor; on timeout the
            // message lists the files found.
            assertTrue(crashlyticsFiles().joinToString(), waitFor { crashlyticsFiles().any { it.readText().contains(recorded) } })

            shownFragment().requireView().findViewById<android.view.View>(R.id.noNetworkRetryButton).performClick()
            assertTrue(shownFragment() is KioskFragment)
            // Retry replaces the kiosk fragment, so the web view is looked up again before its URL
            // is checked.
            webView = kioskWebView()
            assertEquals(failing, loadedUrl())

            controller.pause() // a failure while the kiosk is paused leaves it in place for its return
            shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", failing)
            assertTrue(shownFragment() is KioskFragment)
            controller.resume() // back from a pause alone, as after a permission dialog: failures show again
            shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", failing)
            assertTrue(shownFragment() is NoNetworkFragment)
        } finally {
            server.shutdown()
            identity.close()
            IdentityClientManager.okHttpClientBuilder = null
        }
    }

    /**
     * Walks the files directory recursively, so a matching file at any depth counts.
     */
    private fun crashlyticsFiles() = activity.filesDir.walk().filter { it.isFile }.toList()

    private fun waitFor(condition: () -> Boolean): Boolean {
        // Up to 250 tries with a 20 ms sleep and an idle between them, about 5 seconds, then one
        // final check.
        repeat(250) { if (condition()) return true; Thread.sleep(20); idle() }
        return condition()
    }
}

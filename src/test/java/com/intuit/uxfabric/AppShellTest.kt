/*
 * Exercises the app-shell helpers as AppFabricManager leaves them once the application is created:
 * the context delegate and a view delegate wrapping it, the BaseMetricUtils timers, a Sandbox's
 * delegate registry, ConfigManager's values, and the logging delegate builder. Callback-style
 * calls are turned into plain return values by answer, which blocks on a future. The performance
 * and logging delegates in the timer test only record what reaches them, so the test can read what
 * the timers send and log.
 */
package com.intuit.uxfabric

import com.brivador.android.catshark.R
import com.brivador.android.catshark.appshell.AppFabricManager
import com.intuit.uxfabric.context.interfaces.BaseViewContextDelegate
import com.intuit.uxfabric.context.interfaces.IContextDelegate
import com.intuit.uxfabric.context.interfaces.getContextDelegate
import com.intuit.uxfabric.context.interfaces.setContextDelegate
import com.intuit.uxfabric.logging.DefaultLoggingDelegate
import com.intuit.uxfabric.logging.LoggingDelegateBuilder
import com.intuit.uxfabric.logging.interfaces.ILoggingDelegate
import com.intuit.uxfabric.logging.interfaces.LogLevelType
import com.intuit.uxfabric.logging.interfaces.LogSource
import com.intuit.uxfabric.logging.interfaces.loggingDelegate
import com.intuit.uxfabric.performance.interfaces.CIStatus
import com.intuit.uxfabric.performance.interfaces.CustomerInteraction
import com.intuit.uxfabric.performance.interfaces.IPerformanceDelegate
import com.intuit.uxfabric.performance.interfaces.PerformanceEvent
import com.intuit.uxfabric.performance.interfaces.PerformanceMetric
import com.intuit.uxfabric.shared.interfaces.appshellerror.AppShellError
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletionCallback
import com.intuit.uxfabric.shared.interfaces.sandbox.Environment
import com.intuit.uxfabric.shared.interfaces.sandbox.Sandbox
import com.intuit.uxfabric.shared.interfaces.sandbox.getDelegate
import com.intuit.uxfabric.shared.interfaces.sandbox.registerDelegate
import com.intuit.uxfabric.shared.interfaces.sandbox.unregisterDelegate
import com.intuit.uxfabric.utils.BaseMetricUtils
import com.intuit.uxfabric.utils.EnvironmentType
import com.intuit.uxfabric.utils.config.AppConfig
import com.intuit.uxfabric.utils.config.AppShellCoreConfig
import com.intuit.uxfabric.utils.config.ConfigManager
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app-shell parts, through the delegates that QBTimeKioskApplication.onCreate set up. */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * Turns a callback call into a return value: onSuccess completes the future and onFailure
     * completes it exceptionally, so get throws an ExecutionException carrying the error's text,
     * and a callback that is never called ends in a TimeoutException after 5 seconds.
     */
    private fun <T> answer(call: (ICompletionCallback<T>) -> Unit): T? = CompletableFuture<T?>().also { f ->
        call(object : ICompletionCallback<T> {
            override fun onSuccess(result: T?) { f.complete(result) }
            override fun onFailure(error: AppShellError) { f.completeExceptionally(Exception(error.toString())) }
        })
    }.get(5, TimeUnit.SECONDS)

    @Test
    fun contextDelegateAnswersAndViewDelegateForwardsAllButWidgetAndAsset() {
        // The app-wide context delegate, set up when the application was created.
        val app = AppFabricManager.contextDelegate
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), app.getHostAppInfo().appName)
        val widget = IContextDelegate.WidgetInfo("timesheet", "1.2")
        // The view delegate wraps the app delegate and adds the widget; every answer checked below
        // except widget and asset info is expected to equal the app delegate's.
        val view = BaseViewContextDelegate(app, widget)
        assertEquals(app.getHostAppInfo(), view.getHostAppInfo())
        assertEquals(Environment.PROD, view.getServerInfo()?.environment)
        assertEquals(app.getRealmInfo(), answer<IContextDelegate.RealmInfo> { view.getRealmInfoAsync(it) })
        // Null additional info arrives through onSuccess(null), so answer returns null rather than
        // throwing.
        assertNull(answer<Map<String, Any>> { view.getAdditionalContextInfo(it) })
        assertSame(widget, view.getWidgetInfo())
        // The view delegate answers an empty AssetInfo of its own, while the app delegate's
        // carries a bundle context.
        assertEquals(IContextDelegate.AssetInfo(null, null), view.getAssetInfo())
        assertEquals("Intuit.timecapture.core.qbtimekioskandroid", app.getAssetInfo()?.bundleContext)
    }

    @Test
    fun endTimersSendCustomerInteractionAndMetricsLogByErrorMessage() {
        val sent = mutableListOf<PerformanceEvent<*>>()
        // A dynamic proxy implements IPerformanceDelegate without naming its methods: only
        // sendMetrics calls are recorded, and every call, whatever its method, returns null.
        val performance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPerformanceDelegate::class.java)) { _, m, args ->
            if (m.name == "sendMetrics") sent.add(args[0] as PerformanceEvent<*>); null
        } as IPerformanceDelegate
        val logs = mutableListOf<Triple<LogLevelType, String, Map<String, Any>?>>()
        // Records each log call as level, message and extra info.
        val logging = object : ILoggingDelegate {
            override fun log(logLevel: LogLevelType, message: String, additionalInfo: Map<String, Any>?) {
                logs.add(Triple(logLevel, message, additionalInfo))
            }
        }
        // The timer name carries a ## suffix; the asserts below expect the metric name and the log
        // message to be only the part before it, clockIn.
        BaseMetricUtils.startCustomerInteractionTimer("clockIn##7")
        // The true flag is expected to mark the interaction degraded, and the map is expected to
        // reappear as the log's performanceContext.
        BaseMetricUtils.endCustomerInteractionTimerWithPublishAndLog("clockIn##7", true, CIStatus.SUCCESS,
            mutableMapOf("screen" to "kiosk"), logging, performance)
        // single also asserts that exactly one event was sent.
        val interaction = sent.single() as CustomerInteraction<*>
        assertEquals(CIStatus.SUCCESS, interaction.status)
        assertTrue(interaction.degraded)
        assertEquals("clockIn", (interaction.metric as PerformanceMetric).mName)
        assertEquals(LogLevelType.info, logs.single().first)
        assertEquals("clockIn", logs.single().second)
        assertEquals("METRICS", logs.single().third!!["eventType"])
        assertEquals(mapOf("screen" to "kiosk"), logs.single().third!!["performanceContext"])

        // an errorMessage makes the METRICS log an error; an ended timer sends nothing a second time
        BaseMetricUtils.startCustomerInteractionTimer("clockOut")
        // The same timer is ended twice: sent grows from 1 to 2, not 3, and only one more log line
        // appears, so the second end neither sends nor logs.
        repeat(2) {
            BaseMetricUtils.endCustomerInteractionTimerWithPublishAndLog("clockOut", false, CIStatus.FAILURE,
                mutableMapOf("errorMessage" to "camera off"), logging, performance)
        }
        assertEquals(2, sent.size)
        assertEquals(CIStatus.FAILURE, (sent[1] as CustomerInteraction<*>).status)
        // The errorMessage key turns this METRICS log into an error.
        assertEquals(listOf(LogLevelType.info, LogLevelType.error), logs.map { it.first })

        BaseMetricUtils.startPerformanceTimer("shiftList") // a performance timer ended with no info is still logged
        // This end takes no performance delegate, so only the log line is checked.
        BaseMetricUtils.endPerformanceTimer("shiftList", null, logging)
        assertEquals("shiftList", logs.last().second)
    }

    @Test
    fun sandboxRegistersFindsClonesRefusesAndClears() {
        // A fresh Sandbox holds no delegates until they are set.
        val sandbox = Sandbox()
        val logging = AppFabricManager.loggingDelegate as DefaultLoggingDelegate
        sandbox.setContextDelegate(AppFabricManager.contextDelegate)
        // Setting the property registers it, since the generic lookup two lines down finds the
        // same instance.
        sandbox.loggingDelegate = logging
        assertSame(AppFabricManager.contextDelegate, sandbox.getContextDelegate())
        assertSame(logging, sandbox.getDelegate<ILoggingDelegate>())
        // The clone shares the delegate instances and the source but keeps its own registry:
        // unregistering from the copy below leaves the original's context delegate in place.
        val copy = sandbox.clone()
        assertSame(logging, copy.loggingDelegate)
        assertEquals(sandbox.source, copy.source)
        // Registering an object under an interface it does not implement throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            sandbox.registerDelegate<ILoggingDelegate>(AppFabricManager.contextDelegate)
        }
        copy.unregisterDelegate<IContextDelegate>()
        assertNull(copy.getContextDelegate())
        assertSame(AppFabricManager.contextDelegate, sandbox.getContextDelegate())

        logging.setIntuitLogging(null) // marks logging ready; clearing the sandbox clears the delegate
        sandbox.clear()
        // Because logging was marked ready first, the NOT_INITIALIZED check shows that clear reset
        // the status, not that it was never set.
        assertTrue(sandbox.delegates.isEmpty())
        assertEquals(DefaultLoggingDelegate.LoggingStatus.NOT_INITIALIZED, DefaultLoggingDelegate.loggerStatus)
    }

    @Test
    fun shellConfigGivesHydrationUrlsEdgeHeaderAndSessionId() {
        // The app id as read from the shell configuration.
        assertEquals("Intuit.timecapture.core.qbtimekioskandroid", ConfigManager.getAppID())
        // The realm id fills the realm parameter of the hydration URL; with a null realm the
        // template comes back with its %@ placeholder, and a null environment gives null.
        assertEquals("https://books-e2e.vendor.example/app/hydrate?realmId=9130354", ConfigManager.getQBOHydrationUrl(EnvironmentType.E2E, "9130354"))
        assertEquals("https://books.vendor.example/app/hydrate?realmId=%@", ConfigManager.getQBOHydrationUrl(EnvironmentType.PROD, null))
        assertNull(ConfigManager.getQBOHydrationUrl(null, "9130354"))
        assertEquals("https://accounts-qa.vendor.example/v1/hydrate", ConfigManager.getIUSHydrationUrl(EnvironmentType.QA))
        // Key and value are compared as one pair, so a failure shows both.
        assertEquals("X-Edge-Type" to "mobile-shell", ConfigManager.getQboHeaderEdgeTypeKey() to ConfigManager.getQboHeaderEdgeType())
        // The session id must come back unchanged from UUID parsing, which holds only for a
        // canonical lower-case UUID string.
        assertEquals(ConfigManager.getIntuitSessionId(), UUID.fromString(ConfigManager.getIntuitSessionId()).toString())
        // A config file name that does not exist yields null properties instead of an exception.
        assertNull(AppShellCoreConfig(RuntimeEnvironment.getApplication(), "NoSuchConfig.json").shellConfigProperties)
        // AppConfig goes through Java serialization and back; writeObject throws
        // NotSerializableException if any field it writes cannot be serialized.
        val serialized = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(ConfigManager.getAppConfig()) }
        val read = ObjectInputStream(serialized.toByteArray().inputStream()).readObject() as AppConfig // as a bundle carries it
        assertEquals(ConfigManager.getAppConfig()!!.appID, read.appID)
    }

    @Test
    fun loggingDelegateBuilderCloneAndPerEnvironmentConfig() {
        val built = DefaultLoggingDelegate.builder().appContext(ConfigManager.getAppConfig()!!)
            .shellAuthClientDelegate(AppFabricManager.shellAuthClientDelegate)
            .contextDelegate(AppFabricManager.contextDelegate).logSource(LogSource.SHELL).build()
        // getLoggingConfig is expected to give a JSON text with an endpoint key for every
        // Environment value.
        Environment.entries.forEach { assertTrue(it.name, built.getLoggingConfig(it)!!.contains("\"endpoint\"")) }
        // clone gives a new delegate that keeps the log source and shares the same context
        // delegate.
        val copy = built.clone()
        assertNotSame(built, copy)
        assertEquals(LogSource.SHELL, copy.logSource)
        assertSame(built.contextDelegate, copy.contextDelegate)
        val rebuilt = copy.toBuilder()
        // A builder made from an existing delegate refuses a new JSON configuration with
        // IllegalStateException, yet still accepts a new log source.
        assertThrows(IllegalStateException::class.java) { rebuilt.jsonConfig("{}") }
        assertEquals(LogSource.LIBRARY, rebuilt.logSource(LogSource.LIBRARY).build().logSource)
        // A builder given only the app context fails at build with IllegalArgumentException naming
        // the missing auth delegate.
        val missing = assertThrows(IllegalArgumentException::class.java) {
            LoggingDelegateBuilder().appContext(ConfigManager.getAppConfig()!!).build()
        }
        assertEquals("shellAuthClientDelegate is not initialized", missing.message)
    }
}

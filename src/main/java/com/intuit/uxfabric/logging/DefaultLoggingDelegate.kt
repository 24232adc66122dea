/*
 * Sends log messages through one logging-library instance shared by every delegate, adding device,
 * build and context data and routing each message to destination aliases. If the shared status is
 * INITIALIZED, log hands the message to logMessage at once; otherwise it queues a CachedLog and
 * launches initialization on a one-thread coroutine dispatcher. Initialization loads an
 * environment-specific JSON config, creates the logger if none exists and applies the config. When
 * the config succeeds, it drains the queue both before and after switching the status. logMessage
 * gets the enriched map from getContextDelegateAdditionalInfoData, which may answer later through
 * the context delegate, then picks destinations and dispatches by level. The logger, status, queue
 * and alias registrations are static, so all instances and clones share them.
 */
package com.intuit.uxfabric.logging

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.intuit.logging.IntuitLogging
import com.intuit.logging.OnSetConfigurationListener
import com.intuit.logging.config.ILConfiguration
import com.intuit.logging.exception.ILException
import com.intuit.uxfabric.context.interfaces.IContextDelegate
import com.intuit.uxfabric.logging.interfaces.AbstractLoggingDelegate
import com.intuit.uxfabric.logging.interfaces.LogLevelType
import com.intuit.uxfabric.logging.interfaces.LogSource
import com.intuit.uxfabric.performance.interfaces.CIStatus
import com.intuit.uxfabric.shared.interfaces.appshellerror.AppShellError
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletionCallback
import com.intuit.uxfabric.shared.interfaces.sandbox.Environment
import com.intuit.uxfabric.shellauthclient.interfaces.IShellAuthClientDelegate
import com.intuit.uxfabric.utils.Logger
import com.intuit.uxfabric.utils.BaseMetricUtils
import com.intuit.uxfabric.utils.config.AppConfig
import com.intuit.uxfabric.utils.toEnvironment
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 *
 *  DefaultLoggingDelegate class implements IntuitLogging library methods
 *  Retrieves the logging configuration file for the current environment
 *  Initializes IntuitLogging with that configuration
 *  Backed by IL (IntuitLogging) Android library and contains methods to initialize and
 *  log.
 *  logs information to the OIL destinations.
 *  Logs are cached until IntuitLogging is initialized.
 *
 */
open class DefaultLoggingDelegate(
    private var jsonConfig: String?,
    private val appContext: AppConfig,
    private val shellAuthClientDelegate: IShellAuthClientDelegate,
    override var contextDelegate: IContextDelegate,
) : AbstractLoggingDelegate(), CoroutineScope {
    /**
     * Holds the caller's line and method for the current thread. log sets it, and flushCachedLogs
     * sets it for each entry. Only updateBuildContextProps reads it, and that call runs
     * synchronously inside getContextDelegateAdditionalInfoData, so it sees the value set just
     * before.
     */
    private val callSourceMap = ThreadLocal<Map<String, String>?>()

    // SupervisorJob so that a failing child does not cancel the scope or its other children
    private val _job = SupervisorJob()

    /**
     * The launch in initializeIntuitLogging runs under this context, so every instance's
     * initialization is queued on the same single thread.
     */
    private val _coroutineContext = CoroutineName(DefaultLoggingDelegate::class.java.name) + _job + dispatcher

    override val coroutineContext: CoroutineContext
        get() = _coroutineContext

    /**
     * Default source for logs that pass none; each CachedLog copies it, so a queued entry keeps
     * the source that applied when it was logged.
     */
    override var logSource = LogSource.APP

    /**
     * When false, database encryption is turned off, but only on a logger this instance creates;
     * an already existing shared logger is left as it is.
     */
    private var enableDBEncryption = true

    /**
     * Replaced by the applied configuration's version. logMessage computes destinations only while
     * this equals the default. toBuilder does not copy it, so a clone starts at the default.
     */
    private var oilVersion = DEFAULT_OIL_API_VERSION

    init {
        // When no config is passed in, the asset for the app's environment is loaded. It can still
        // be null; initialization then returns early, the status stays NOT_INITIALIZED, and every
        // later log is queued and launches initialization again.
        if (jsonConfig == null) {
            this.jsonConfig = getLoggingConfig(toEnvironment(appContext.environmentType))
            Logger.logInfo(TAG, " jsonConfig: $jsonConfig")
        }
    }

    /**
     * This function converts the object into LoggingDelegateBuilder and maintains the state of the object
     * so we can construct a new object from the existing LoggingDelegateBuilder
     */
    fun toBuilder(): LoggingDelegateBuilder {
        val builder = LoggingDelegateBuilder()
        builder.jsonConfig(jsonConfig)
        builder.appContext(appContext)
        builder.shellAuthClientDelegate(shellAuthClientDelegate)
        builder.contextDelegate(contextDelegate)
        builder.logSource(logSource)
        // Copies the encryption flag but not oilVersion, which a clone only learns if it
        // initializes itself.
        builder.enableDBEncryption(enableDBEncryption)
        builder.isBuilt(true)
        return builder
    }

    override fun log(logLevel: LogLevelType, message: String, additionalInfo: Map<String, Any>?) {
        // The short form always asks for context-delegate info to be added.
        log(logLevel, message, additionalInfo, true)
    }

    fun log(logLevel: LogLevelType, logMessage: String, additionalInfoMap: Map<String, Any>?, shouldInjectContextDelegateInfo: Boolean) {
        // A null map becomes an empty one, so the cached copy and later steps always have a map.
        val additionalInfo = additionalInfoMap ?: HashMap()
        // This is stored in a per-thread field rather than passed along because
        // updateBuildContextProps reads it on this thread when it builds the "context" map. Cached
        // logs put their own copy back during the flush.
        callSourceMap.set(LoggingUtils.getLineAndMethod(1))
        if (loggerStatus == LoggingStatus.INITIALIZED) {
            logMessage(logLevel, logMessage, additionalInfo, shouldInjectContextDelegateInfo)
        } else {
            // The entry keeps its own copies of additionalInfo and the call source, plus the
            // current time, so the flushed message keeps its original timestamp.
            cachedLogs.add(
                CachedLog(
                    logLevel,
                    logMessage,
                    HashMap(additionalInfo),
                    shouldInjectContextDelegateInfo,
                    System.currentTimeMillis(),
                    callSourceMap.get()!!.toMap(),
                    logSource,
                ),
            )

            // Here the status can only be NOT_INITIALIZED. INITIALIZING is set inside the launched
            // coroutine, so several logs before it runs each launch one. They run in turn; later
            // runs reuse the existing logger and apply the configuration again.
            if (loggerStatus != LoggingStatus.INITIALIZING) {
                initializeIntuitLogging()
            }
        }
    }

    /**
     * An explicit logSource overrides the instance's; flushCachedLogs passes each entry's stored
     * source.
     */
    fun logMessage(logLevel: LogLevelType, logMessage: String, additionalInfo: Map<String, Any>?, shouldInjectContextDelegateInfo: Boolean, logSource: LogSource = this.logSource) {
        getContextDelegateAdditionalInfoData(additionalInfo, object : ICompletionCallback<MutableMap<String, Any>> {
            override fun onSuccess(additionalInfoMap: MutableMap<String, Any>?) {
                Logger.logInfo(TAG, " log success: ")
                val mutableAdditionalInfo = ConcurrentHashMap<String, Any>()
                if (additionalInfoMap != null) {
                    mutableAdditionalInfo.putAll(additionalInfoMap)
                }
                // For cached entries, putIfAbsent keeps the destinations flushCachedLogs already
                // stored. That call removed "additionalLogDestinations", so this recomputation
                // feeds only the metrics list below.
                if (oilVersion == DEFAULT_OIL_API_VERSION) {
                    val logDestinations = getLogDestinations(logSource, mutableAdditionalInfo)
                    mutableAdditionalInfo.putIfAbsent(OIL_PROPS_DESTINATION_KEY, logDestinations)

                    // The metrics stats list always includes the shell alias, even for an APP log
                    // whose own destinations lack it. It is set on the shared logger on every
                    // call, so the most recent log decides it.
                    val destination: MutableList<String> = ArrayList(logDestinations)
                    if (!destination.contains("Intuit.app.shell.mobile.android")) {
                        destination.add("Intuit.app.shell.mobile.android")
                    }
                    logger?.setMetricsStatsDestinations(destination)
                }
                // All levels go out under one fixed tag; a level with no branch reaches the empty
                // else and is dropped.
                when (logLevel) {
                    // If clearLoggingInstance has nulled the shared logger, the safe call sends
                    // nothing.
                    LogLevelType.fatal -> logger?.fatal(
                        "IntuitAndroidShell",
                        logMessage,
                        mutableAdditionalInfo,
                    )
                    LogLevelType.error -> logger?.error(
                        "IntuitAndroidShell",
                        logMessage,
                        mutableAdditionalInfo,
                    )
                    LogLevelType.info -> logger?.info(
                        "IntuitAndroidShell",
                        logMessage,
                        mutableAdditionalInfo,
                    )
                    LogLevelType.debug -> logger?.debug(
                        "IntuitAndroidShell",
                        logMessage,
                        mutableAdditionalInfo,
                    )
                    LogLevelType.warn -> logger?.warn(
                        "IntuitAndroidShell",
                        logMessage,
                        mutableAdditionalInfo,
                    )
                    else -> {
                    }
                }
            }

            // A failure is only written to the local logger; the message is not queued again.
            override fun onFailure(shellError: AppShellError) {
                Logger.logError(TAG, " $logMessage failed reason: $shellError")
            }
        }, shouldInjectContextDelegateInfo, logSource)
    }

    /**
     * Builds a concurrent copy of additionalInfo and adds a timestamp and a "context" map. The
     * result goes to the callback synchronously when injection is off; otherwise it goes whenever
     * the context delegate answers.
     */
    fun getContextDelegateAdditionalInfoData(
        additionalInfo: Map<String, Any>?,
        iCompletionCallback: ICompletionCallback<MutableMap<String, Any>>,
        shouldInjectContextDelegateInfo: Boolean,
        logSource: LogSource = this.logSource,
    ) {
        try {
            val additionalInfoMap = ConcurrentHashMap<String, Any>()
            if (additionalInfo != null) {
                additionalInfoMap.putAll(additionalInfo)
            }
            // putIfAbsent keeps a timestamp already present, such as the queued time
            // flushCachedLogs wrote; a live log gets the current time.
            additionalInfoMap.putIfAbsent("logTimestamp", System.currentTimeMillis())

            val contextInfo: MutableMap<String, Any?> = HashMap()
            // Build and device properties, including callSource from this thread, are always
            // added, whether or not injection is on.
            updateBuildContextProps(contextInfo, logSource)

            // Without injection, "context" holds only the build properties and the delegate is
            // never asked.
            if (contextDelegate == null || !shouldInjectContextDelegateInfo) {
                additionalInfoMap["context"] = contextInfo
                iCompletionCallback.onSuccess(additionalInfoMap)
                return
            }
            updateContextProps(contextInfo)
            additionalInfoMap["context"] = contextInfo
            // The delegate's extra info is merged at top level with putAll, so its keys replace
            // existing ones of the same name, including "context" or "logTimestamp".
            contextDelegate?.getAdditionalContextInfo(
                object : ICompletionCallback<Map<String, Any>> {
                    override fun onSuccess(additionalContextInfo: Map<String, Any>?) {
                        if (additionalContextInfo != null) {
                            additionalInfoMap.putAll(additionalContextInfo)
                        }
                        iCompletionCallback.onSuccess(additionalInfoMap)
                    }

                    override fun onFailure(shellError: AppShellError) {
                        iCompletionCallback.onFailure(shellError)
                    }
                },
            )
        } catch (e: Exception) {
            Logger.logError(TAG, " getContextDelegateAdditionalInfoData Failure: ${e.fillInStackTrace()}")
        }
    }

    /**
     * Each throwable becomes its own log with the same additionalInfo; a throwable with a null
     * message is logged as its full stack trace. An empty list logs nothing.
     */
    override fun logMultipleThrowables(logLevel: LogLevelType, throwables: List<Throwable>, additionalInfo: Map<String, Any>?) {
        if (throwables.isNotEmpty()) {
            for (throwable in throwables) {
                val errorMessage = throwable.message ?: throwable.stackTraceToString()
                log(logLevel, errorMessage, additionalInfo)
            }
        }
    }

    /**
     * Writes one fixed info line through the logger; it does not drain cachedLogs.
     */
    override fun flush() {
        logger?.info(TAG, FLUSH_LOG)
    }

    /**
     * Acts on static state, so it affects every instance. cachedLogs is kept: the next log is
     * queued, a new logger is created, and the old entries are flushed with it.
     */
    fun clearLoggingInstance() {
        IntuitLogging.destroy()
        logger = null
        loggerStatus = LoggingStatus.NOT_INITIALIZED
        Logger.logInfo(TAG, " clear LoggingInstance")
    }

    override fun clear() {
        Timber.i("Clearing DefaultLoggingDelegate")
        clearLoggingInstance()
    }

    /**
     * fun to fetch the configuration File
     * based on the build/environment type.
     */
    fun getConfigFileName(environmentType: Environment?): String? {
        // A null environment gives a null file name, so getLoggingConfig returns null.
        environmentType ?: return null
        // The when has no else branch and lists every Environment value, so each environment maps
        // to an asset path.
        val configFile = when (environmentType) {
            Environment.E2E -> "logging/shell_logging_config_e2e.json"
            Environment.QA -> "logging/shell_logging_config_qa.json"
            Environment.DEV -> "logging/shell_logging_config_e2e.json"
            Environment.PERF -> "logging/shell_logging_config_perf.json"
            Environment.PROD -> "logging/shell_logging_config_prod.json"
        }
        Logger.logInfo(TAG, "environmentType: $environmentType configFile: $configFile")
        return configFile
    }

    /**
     * Returns null when there is no file name or no application context, or when loading throws;
     * the exception is printed, not rethrown.
     */
    fun getLoggingConfig(environmentType: Environment?): String? {
        var jsonFileString: String? = null
        try {
            val configFileName = getConfigFileName(environmentType)
            if (configFileName != null) {
                appContext.applicationContext?.let {
                    jsonFileString = LoggingUtils.loadJSONFromAsset(it, configFileName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonFileString
    }

    fun initializeIntuitLogging() {
        // Returns at once; the work runs later on the shared single-thread dispatcher.
        launch {
            initializeIntuitLoggingInternal()
        }
    }

    private fun initializeIntuitLoggingInternal() {
        // These early returns leave the status unchanged, so later logs keep queuing and launching
        // this again.
        if (jsonConfig == null) {
            Logger.logError(TAG, "jsonConfig is null")
            return
        }

        if (appContext.application == null) {
            Logger.logError(TAG, " ConfigManager getInstance getApplication is null")
            return
        }
        BaseMetricUtils.startCustomerInteractionTimer("ShellLoggingDelegateInitialize")
        // Only the first creator's encryption flag and auth delegate shape the shared logger.
        // INITIALIZING is set only here, so reapplying the config on an existing logger leaves the
        // status as it was.
        if (logger == null) {
            loggerStatus = LoggingStatus.INITIALIZING
            logger = IntuitLogging.init(appContext.application, ShellILNotify(shellAuthClientDelegate))
            if (!enableDBEncryption) {
                logger?.setIsDBEncryption(false)
            }
            Logger.logInfo(TAG, "Initializing IntuitLogging")
        }

        // The config is applied asynchronously; on success the listener passes it to
        // setConfiguration.
        logger?.setConfigurationFromJson(appContext.applicationContext, jsonConfig, object : OnSetConfigurationListener {
            override fun onSuccess(configuration: ILConfiguration) {
                try {
                    logger?.setConfiguration(configuration)
                    // A configuration with no OIL version falls back to "v2".
                    oilVersion = configuration.getOilVersion() ?: DEFAULT_OIL_API_VERSION

                    // The config's app id becomes the app alias only when none is registered, so
                    // an earlier registerAppDestinationAlias call takes precedence.
                    if (TextUtils.isEmpty(AssetManager.appAssetAlias)) {
                        AssetManager.appAssetAlias = configuration.getAppId()
                    }
                    // The status changes only after the queue has drained. Logs arriving during
                    // the flush still see INITIALIZING and are queued: the same loop picks them
                    // up, and the second flush sends those queued after it found the queue empty.
                    flushCachedLogs()
                    loggerStatus = LoggingStatus.INITIALIZED
                    flushCachedLogs()
                    Logger.logInfo(TAG, "Successfully set the configuration for IntuitLogging. Logger is now initialized")
                    BaseMetricUtils.endCustomerInteractionTimerWithPublishAndLog(
                        "ShellLoggingDelegateInitialize",
                        false,
                        CIStatus.SUCCESS,
                        mutableMapOf("appShellCapabilityVersion" to "9.0.2"),
                    )
                } catch (e: ILException) {
                    // Only ILException is caught here; it resets the status so the next log starts
                    // initialization again, and the queue is kept.
                    loggerStatus = LoggingStatus.NOT_INITIALIZED
                    BaseMetricUtils.endCustomerInteractionTimerWithPublishAndLog(
                        "ShellLoggingDelegateInitialize",
                        false,
                        CIStatus.FAILURE,
                        mutableMapOf("appShellCapabilityVersion" to "9.0.2"),
                    )
                    e.printStackTrace()
                }
            }

            override fun onFailure(reason: String) {
                Logger.logError(TAG, "Unable to setConfigurationFromJson")
                // The cached logs stay queued, and the next log starts initialization again.
                loggerStatus = LoggingStatus.NOT_INITIALIZED
            }
        })
    }

    override fun registerAppDestinationAlias(assetAlias: String) {
        // Aliases live in the static AssetManager, so they apply to every instance and to cached
        // entries flushed later.
        AssetManager.appAssetAlias = assetAlias
    }

    override fun unregisterAppDestinationAlias() {
        AssetManager.appAssetAlias = null
    }

    override fun registerWidgetDestinationAlias(widgetId: String, assetAlias: String) {
        // Registering the same widgetId again replaces its alias.
        AssetManager.widgetAssetAliasMap[widgetId] = assetAlias
    }

    override fun unregisterWidgetDestinationAlias(widgetId: String) {
        AssetManager.widgetAssetAliasMap.remove(widgetId)
    }

    fun enableDBEncryption(value: Boolean) {
        // Only matters if called before this instance creates the shared logger.
        enableDBEncryption = value
    }

    override fun clone(): DefaultLoggingDelegate {
        // The clone shares the static logger, status, queue and aliases with this instance.
        return toBuilder().build()
    }

    /**
     * A set removes duplicates. Example: app alias "A" with a WIDGET source whose widgetId "w1"
     * maps to "B" gives {A, B}. A SHELL source gives {A, the shell alias}. APP gives {A}, or an
     * empty set when no app alias is registered.
     */
    private fun getDestinationAliases(logSource: LogSource): MutableSet<String> {
        val aliases: MutableSet<String> = HashSet()
        AssetManager.appAssetAlias?.let {
            aliases.add(it)
        }
        when (logSource) {
            LogSource.SHELL -> {
                aliases.add("Intuit.app.shell.mobile.android")
            }
            LogSource.WIDGET, LogSource.LIBRARY -> {
                val widgetId = contextDelegate?.getWidgetInfo()?.widgetId
                if (!widgetId.isNullOrEmpty()) {
                    val assetAlias = AssetManager.widgetAssetAliasMap[widgetId]
                    if (assetAlias != null) {
                        aliases.add(assetAlias)
                    }
                }
            }
            else -> {
            }
        }
        return aliases
    }

    /**
     * Installs a logger directly and marks the status INITIALIZED without applying a config or
     * flushing. Later logs go straight out; already queued entries wait until an initialization
     * succeeds.
     */
    fun setIntuitLogging(logger: IntuitLogging?) {
        Companion.logger = logger
        loggerStatus = LoggingStatus.INITIALIZED
    }

    private fun flushCachedLogs() {
        Logger.logInfo(TAG, "Flushing cached logs")
        // Drains in first-in, first-out order. Entries added while it runs are taken by the same
        // loop.
        while (!cachedLogs.isEmpty()) {
            cachedLogs.poll()?.let {
                callSourceMap.set(it.callSourceMap)
                val additionalInfo = it.additionalInfo
                // Assigns rather than using putIfAbsent, so the queued time replaces any
                // logTimestamp the caller supplied.
                additionalInfo["logTimestamp"] = it.logTimestamp
                // Destinations come from the logSource stored with the entry and the alias
                // registrations in effect at flush time.
                val destinations = getLogDestinations(it.logSource, additionalInfo)
                additionalInfo[OIL_PROPS_DESTINATION_KEY] = destinations
                logMessage(
                    it.logLevel,
                    it.logMessage,
                    additionalInfo,
                    it.shouldInjectContextDelegateInfo,
                    it.logSource,
                )
            }
        }
    }

    /**
     * Each block runs only when the delegate returns that object; individual values may be null,
     * which the HashMap accepts.
     */
    private fun updateContextProps(contextInfo: MutableMap<String, Any?>) {
        val hostAppInfo = contextDelegate?.getHostAppInfo()
        if (hostAppInfo != null) {
            contextInfo["appName"] = hostAppInfo.appName
            contextInfo["appVersion"] = hostAppInfo.appVersion
            contextInfo["deviceLocale"] = hostAppInfo.locale?.toString()
        }

        val realmInfo = contextDelegate?.getRealmInfo()
        if (realmInfo != null) {
            contextInfo["realmId"] = realmInfo.id
        }

        val serverInfo = contextDelegate?.getServerInfo()
        if (serverInfo != null) {
            contextInfo["environment"] = serverInfo.environment?.toString()
        }

        val widgetInfo = contextDelegate?.getWidgetInfo()
        if (widgetInfo != null) {
            contextInfo["widgetId"] = widgetInfo.widgetId
            contextInfo["widgetVersion"] = widgetInfo.widgetVersion
        }
    }

    private fun updateBuildContextProps(contextInfo: MutableMap<String, Any?>, logSource: LogSource) {
        contextInfo["platform"] = "Android"
        contextInfo["device"] = Build.DEVICE
        // The device id stays null when there is no application context.
        contextInfo["deviceId"] = appContext.applicationContext?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
        contextInfo["osVersion"] = Build.VERSION.RELEASE

        // Null if nothing was set on this thread.
        contextInfo["callSource"] = callSourceMap.get()
        contextInfo["mobileShellVersion"] = "9.0.2"

        // Connection, battery and carrier are added only when an application context exists.
        appContext.applicationContext?.let {
            contextInfo["connection"] = LoggingUtils.getNetworkConnection(it)
            contextInfo["batteryLevel"] = LoggingUtils.getBatteryPercentage(it)
            contextInfo["carrier"] = LoggingUtils.getNetworkOperatorName(it)
        }

        contextInfo["logSource"] = logSource.toString()
    }

    private fun getLogDestinations(
        logSource: LogSource,
        mutableAdditionalInfo: MutableMap<String, Any>,
    ): ArrayList<String> {
        val eventDestinations = getDestinationAliases(logSource)

        // Events whose eventType is "METRICS" also go to the shell alias.
        if (mutableAdditionalInfo["eventType"] == "METRICS") {
            eventDestinations.add("Intuit.app.shell.mobile.android")
        }

        // The key is removed so it is not sent as a property; only String items of a List are
        // used. Example: ["X", 5] adds only "X", and a non-list value adds nothing.
        if (mutableAdditionalInfo.containsKey("additionalLogDestinations")) {
            val destinationsFromProps =
                mutableAdditionalInfo.remove("additionalLogDestinations")
            if (destinationsFromProps is List<*>) {
                for (destination in destinationsFromProps) {
                    if (destination is String) {
                        eventDestinations.add(destination)
                    }
                }
            }
        }

        // Copied from a HashSet, so the order of the list is not defined.
        return ArrayList(eventDestinations)
    }

    companion object {
        const val TAG: String = "DefaultLoggingDelegate"
        /**
         * Shared by every instance: log reads it, and initialization and clearLoggingInstance
         * write it.
         */
        internal var loggerStatus = LoggingStatus.NOT_INITIALIZED
        private var logger: IntuitLogging? = null

        /**
         * One thread only, shared by every instance (clones included), so every initialization runs
         * in order and never two at once, and new instances add no threads.
         */
        private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
        private const val DEFAULT_OIL_API_VERSION = "v2"
        private const val OIL_PROPS_DESTINATION_KEY = "oilProps.destination"

        /**
         * Shared queue of logs waiting for initialization; entries are removed only by
         * flushCachedLogs.
         */
        val cachedLogs = ConcurrentLinkedQueue<CachedLog>()
        const val FLUSH_LOG: String = "Nothing to flush in Default Delegate."

        fun builder(): LoggingDelegateBuilder {
            return LoggingDelegateBuilder()
        }
    }

    /**
     * Moves NOT_INITIALIZED to INITIALIZING when a logger is created, to INITIALIZED after the
     * first flush, and back to NOT_INITIALIZED when the config fails or the instance is cleared.
     */
    enum class LoggingStatus {
        INITIALIZING,
        INITIALIZED,
        NOT_INITIALIZED,
    }
}

package com.intuit.uxfabric.utils.config

import android.app.Application
import android.content.Context
import com.intuit.uxfabric.utils.EnvironmentType
import com.intuit.uxfabric.utils.Logger
import java.util.UUID

/**
 * This class will store the app and environment configuration data.
 * This object can be accessed from any services
 */
object ConfigManager {

    private var appConfig: AppConfig? = null
    var shellConfig: AppShellCoreConfig? = null
    /**
     * One random ID per process, created on first request; later initConfig calls do not change
     * it.
     */
    private val sessionId: String by lazy {
        UUID.randomUUID().toString()
    }

    /**
     * get function to return AppConfig
     * @return current AppConfig
     */
    fun getAppConfig(): AppConfig? {
        // This is null until an AppConfig has been constructed, and the getters below return null
        // until then.
        return appConfig
    }

    /**
     * Unlike initConfig, this replaces the config without applying its log level or rebuilding
     * shellConfig.
     */
    internal fun setAppConfig(config: AppConfig?) {
        appConfig = config
    }

    /**
     * get function to return the App name
     * @return appName
     */
    fun getAppName(): String? {
        return appConfig?.appName
    }


    /**
     * get function to return the App version
     * @return appVersion
     */
    fun getAppVersion(): String? {
        return appConfig?.appVersion
    }


    /**
     * get function to return the App ID
     * @return appID
     */
    fun getAppID(): String? {
        return appConfig?.appID
    }


    /**
     * get function to return a remote configuration service config
     * @return remoteConfigurationServiceConfig
     */
    fun getRemoteConfigurationServiceConfig(): RemoteConfigurationServiceConfig? {
        return appConfig?.remoteConfigurationServiceConfig
    }


    /**
     * get function to return a request time out interval
     * @return requestTimeOutInterval
     */
    fun getRequestTimeOutInterval(): Long? {
        return appConfig?.requestTimeOutInterval
    }


    /**
     * get function to return the Environment Type
     * @return environmentType
     */
    fun getAppEnvironment(): EnvironmentType? {
        return appConfig?.environmentType
    }

    /**
     * get function to return the application context
     * @return application context
     */
    fun getAppContext(): Context? {
        return appConfig?.applicationContext
    }

    /**
     * get function to return the application
     * @return application
     */
    fun getApplication(): Application? {
        return appConfig?.application
    }



    /**
     * Returns the Edge Type Header Key for the QBO Edge Type.
     * @return The Edge Type header key.
     */
    fun getQboHeaderEdgeTypeKey(): String? {
        return shellConfig?.shellConfigProperties?.qboHeaderEdgeTypeKey
    }

    /**
     * Returns the Edge Type header value.
     * @return The Edge Type header value
     */
    fun getQboHeaderEdgeType(): String? {
        return shellConfig?.shellConfigProperties?.qboHeaderEdgeType
    }

    /**
     * Returns the fully qualified IUS Hydration endpoint URL.
     * @param environmentType The environment to get the URL for.
     * @return The IUS Hydration callback endpoint URL.
     */
    fun getIUSHydrationUrl(environmentType: EnvironmentType?): String? {
        if (environmentType == null) return null
        val urlForEnvironment = shellConfig?.shellConfigProperties?.iusHydrationUrl
        return if (urlForEnvironment.isNullOrEmpty()) {
            null
        } else {
            // Entries are keyed by the enum constant's name, and an environment without an entry
            // gives null.
            urlForEnvironment[environmentType.name]
        }
    }

    /**
     * Returns the fully qualified QBO Hydration endpoint URL. The "%@" placeholder is replaced with the realm ID when one is given.
     * @param environment The environment to get the URL for.
     * @param realmId The realm ID to put into the URL.
     * @return The QBO Hydration callback endpoint URL.
     */
    fun getQBOHydrationUrl(environment: EnvironmentType?, realmId: String?): String? {
        if (environment == null) return null
        val urlForEnvironment = shellConfig?.shellConfigProperties?.qboHydrationUrl?.getUrlForEnvironment(environment)
        // A blank URL is returned unchanged, as is any URL when realmId is null or empty;
        // otherwise every "%@" occurrence is replaced.
        return if (urlForEnvironment?.trim().isNullOrEmpty()) urlForEnvironment else if (realmId.isNullOrEmpty()) urlForEnvironment else urlForEnvironment?.replace("%@", realmId)
    }

    fun getIntuitSessionId() : String {
        return sessionId
    }


    /**
     * Initialize the core app configuration.
     * @param appConfig
     */
    fun initConfig(appConfig: AppConfig) {
        // This must be stored first, because initShellConfig reads the context back through
        // getAppConfig.
        this.appConfig = appConfig
        Logger.setLogLevel(appConfig.logLevel)
        // This runs on every AppConfig construction, so the asset is parsed again each time and
        // shellConfig is replaced.
        initShellConfig()
    }

    private fun initShellConfig() {
        // shellConfig ends up non-null even when the asset is missing; only its
        // shellConfigProperties is null then.
        getAppConfig()?.applicationContext?.let {
            this.shellConfig = AppShellCoreConfig(it)
        }
    }
}

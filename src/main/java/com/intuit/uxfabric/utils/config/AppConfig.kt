package com.intuit.uxfabric.utils.config

import android.app.Application
import android.content.Context
import com.intuit.uxfabric.utils.EnvironmentType
import com.intuit.uxfabric.utils.LogLevel
import java.io.Serializable
import java.util.Locale

/**
 * This class represents all configuration data needed by all UXFabric SDK services.
 *
 * @property appName  The Application name
 * @property appVersion The Application version
 * @property appID The Application ID
 * @property appToken The Application token
 * @property environmentType The environment type
 * @property applicationContext The application context
 * @property application The application
 * @property requestTimeOutInterval The request timeout interval
 * @property logLevel The log level for the SDK
 * @property locale The locale
 * @property remoteConfigurationServiceConfig The remote configuration service config
 * @property assetAlias The asset alias
 * @property assetID The asset ID
 */
data class AppConfig @JvmOverloads constructor(
    @JvmField var appName: String,
    @JvmField var appVersion: String,
    @JvmField val appID: String,
    @JvmField val appToken: String,
    @JvmField var environmentType: EnvironmentType,
    @Transient @JvmField val applicationContext: Context,
    @Transient var application: Application? = null,
    @JvmField var requestTimeOutInterval: Long = REQUEST_TIMEOUT_INTERVAL,
    @JvmField var logLevel: LogLevel = LogLevel.WARN,
    @JvmField var locale: Locale? = null,
    var remoteConfigurationServiceConfig: RemoteConfigurationServiceConfig? = null,
    @JvmField val assetAlias: String? = null,
    @JvmField val assetID: String? = null
) : Serializable {
    /**
     * Constructing an AppConfig, including through copy(), makes it the global config, applies its
     * log level and re-reads the shell config asset.
     */
    init {
        ConfigManager.initConfig(this)
    }
    /**
     * This is declared outside the constructor, so it is left out of equals, hashCode, toString
     * and copy, and starts null on every instance.
     */
    @JvmField
    var chromeVersion : String? = null
    companion object {
        const val REQUEST_TIMEOUT_INTERVAL: Long = 60000
    }
}

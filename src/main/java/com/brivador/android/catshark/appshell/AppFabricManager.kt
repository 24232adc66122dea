/*
 * Holds the delegates the UX fabric shell needs as process-wide singletons. initializeSandbox
 * stores the Application, creates the context and auth delegates, and then passes both, with an
 * AppConfig built from app resources, to getLoggingDelegate. contextDelegate and
 * shellAuthClientDelegate are lateinit, so reading them before initializeSandbox throws
 * UninitializedPropertyAccessException. loggingDelegate stays null until then, and also stays null
 * if its setup fails.
 */
package com.brivador.android.catshark.appshell

import android.app.Application
import com.intuit.identity.IdentityEnvironment
import com.intuit.uxfabric.context.interfaces.IContextDelegate
import com.intuit.uxfabric.logging.DefaultLoggingDelegate
import com.intuit.uxfabric.logging.LoggingUtils
import com.intuit.uxfabric.logging.interfaces.ILoggingDelegate
import com.intuit.uxfabric.shellauthclient.interfaces.IShellAuthClientDelegate
import com.intuit.uxfabric.utils.EnvironmentType
import com.intuit.uxfabric.utils.LogLevel
import com.intuit.uxfabric.utils.config.AppConfig
import com.brivador.android.catshark.R
import com.brivador.android.catshark.auth.IdentityClientManager
import java.util.Locale
import timber.log.Timber

object AppFabricManager {

    /**
     * getAppConfig and getLoggingDelegate both read this, so initializeSandbox must have run
     * before either is called.
     */
    private lateinit var application: Application

    lateinit var contextDelegate: IContextDelegate
    lateinit var shellAuthClientDelegate: IShellAuthClientDelegate
    var loggingDelegate: ILoggingDelegate? = null

    fun initializeSandbox(application: Application) {
        // Set the application instance
        this.application = application

        // Setup Logger
        contextDelegate = AppShellContextDelegate()
        shellAuthClientDelegate = AppShellAuthClientDelegate()
        // The logging delegate is built last because it takes the two delegates created just
        // above, and getAppConfig needs the application stored first.
        loggingDelegate = getLoggingDelegate(getAppConfig(), contextDelegate, shellAuthClientDelegate)
    }

    /**
     * Builds a new config on each call, with the production environment type and token, debug log
     * level and the default locale as it stands at call time.
     */
    private fun getAppConfig(): AppConfig {
        return AppConfig(
            appName = application.getString(R.string.app_name),
            appVersion = "2.1.7.20240918.RELEASE",
            appID = "Intuit.timecapture.core.qbtimekioskandroid",
            appToken = IdentityClientManager.PROD_APP_TOKEN.value,
            environmentType = EnvironmentType.PROD,
            applicationContext = application.applicationContext,
            application = application,
            logLevel = LogLevel.DEBUG,
            locale = Locale.getDefault()
        )
    }

    private fun getLoggingDelegate(appConfig: AppConfig, contextDelegate: IContextDelegate, shellAuthClientDelegate: IShellAuthClientDelegate): ILoggingDelegate? {
        var loggingDelegate: ILoggingDelegate? = null
        try {
            // The asset is chosen by the identity environment, not by the AppConfig: Production
            // loads the prod configuration, and every other environment loads the e2e one.
            val jsonString: String? = when (IdentityClientManager.environment) {
                IdentityEnvironment.Production -> LoggingUtils.loadJSONFromAsset(application.applicationContext, "oil_configuration_prod")
                else -> LoggingUtils.loadJSONFromAsset(application.applicationContext, "oil_configuration_e2e")
            }
            loggingDelegate = DefaultLoggingDelegate(jsonString, appConfig, shellAuthClientDelegate, contextDelegate)
        } catch (e: Exception) {
            // Any exception while loading or constructing is only logged. The method then returns
            // null, so callers must cope with a missing logging delegate.
            Timber.e("Failed to setup Logging delegate: $e")
        }
        return loggingDelegate
    }
}

/*
 * Holds the SDK's process-wide state. initialize must run first: it stores the Application, sets
 * up the Logger and metric delegate, and registers the activity and app lifecycle callbacks.
 * createIdentityClient then builds clients and records each by its app-token string, and
 * getAppTokenDependencies looks them up there. The activity tracker keeps a weak reference to the
 * last resumed activity, so code can find an Activity without keeping one alive.
 */
package com.intuit.identity.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.intuit.identity.AppToken
import com.intuit.identity.IdentityClient
import com.intuit.identity.IdentityConfiguration
import com.intuit.identity.IdentityLogLevel
import com.intuit.identity.IdentityLogListener
import com.intuit.identity.Logger
import com.intuit.identity.MetricEventBroadcasterDelegate
import com.intuit.identity.components.lifecycle.AppLifecycleController
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/** Process-wide state of the SDK: the clients by app token, log/metric delegates, activity tracking. */
object IdentityLibrary {
    /**
     * Volatile so a client created on another thread sees the application that initialize stored.
     */
    @Volatile private var application: Application? = null
    @Volatile internal var metricDelegate: MetricEventBroadcasterDelegate? = null
        private set

    /**
     * Keyed by the app-token string; creating a second client with the same token replaces the
     * first entry.
     */
    private val clients = ConcurrentHashMap<String, AppTokenDependencies>()
    private val activityTracker = ActivityTracker()
    internal val appLifecycleController = AppLifecycleController()

    /**
     * May be called more than once; each call replaces the log settings, the listener and the
     * metric delegate.
     */
    internal fun initialize(
        application: Application,
        logListener: IdentityLogListener?,
        logLevel: IdentityLogLevel,
        metricDelegate: MetricEventBroadcasterDelegate?,
    ) {
        Logger.logLevel = logLevel.loggerLevel
        Logger.isLoggingEnabled = logLevel != IdentityLogLevel.None
        Logger.setListener(object : Logger.Listener {
            override fun log(logLevel: Logger.LogLevel, message: String?, error: Throwable?) {
                // Picks the last IdentityLogLevel entry, in declaration order, whose loggerLevel
                // is at or below the message's level; if no entry matches, Verbose is used.
                val level = IdentityLogLevel.entries.lastOrNull { it.loggerLevel <= logLevel } ?: IdentityLogLevel.Verbose
                logListener?.log(level, message ?: "", error)
            }
        })
        this.metricDelegate = metricDelegate
        // The identity check stops the callbacks being registered twice when initialize is called
        // again with the same Application.
        if (this.application !== application) {
            this.application = application
            application.registerActivityLifecycleCallbacks(activityTracker)
            application.registerActivityLifecycleCallbacks(appLifecycleController)
        }
    }

    fun createIdentityClient(configuration: IdentityConfiguration): IdentityClient {
        // checkNotNull throws an IllegalStateException with this message if initialize has not
        // run.
        val app = checkNotNull(application) { "initializeIntuitIdentity must be called before creating an IdentityClient" }
        val client = IdentityClient(configuration, app)
        clients[configuration.appToken.value] = AppTokenDependencies(client)
        // The static app token always holds the token of the most recently created client.
        IdentityClient.appToken = configuration.appToken
        return client
    }

    /**
     * Throws if no client was created for this token's string.
     */
    fun getAppTokenDependencies(appToken: AppToken): AppTokenDependencies =
        clients[appToken.value] ?: throw IllegalStateException("No IdentityClient created for app token ${appToken.value}")

    fun getActivityTrackerHack(): ActivityTracker = activityTracker

    class AppTokenDependencies(val identityClient: IdentityClient)

    /** Remembers the activity last resumed (weakly). */
    class ActivityTracker : Application.ActivityLifecycleCallbacks {
        /**
         * A weak reference, so the tracker does not keep a finished activity in memory.
         */
        private var current = WeakReference<Activity?>(null)

        fun getActivityReference(): WeakReference<Activity?> = current

        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
        }
        override fun onActivityDestroyed(activity: Activity) {
            // Clears only when the remembered activity itself is destroyed; for example, after A
            // then B resume and A is destroyed, B stays current.
            if (current.get() === activity) current = WeakReference(null)
        }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}

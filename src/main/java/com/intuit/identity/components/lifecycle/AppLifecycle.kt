package com.intuit.identity.components.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

interface AppLifecycleObserver {
    fun onAppEnterBackground()
    fun onAppEnterForeground()
}

/**
 * Tells observers when the app goes to the background (its last started activity stops, not for a
 * configuration change) and back to the foreground (its first activity starts).
 */
class AppLifecycleController : Application.ActivityLifecycleCallbacks {
    private val observers = CopyOnWriteArrayList<AppLifecycleObserver>()
    private var startedActivities = 0

    /** Number of times the app went to the background so far. */
    @Volatile var backgroundCount = 0
        private set

    fun addLifecycleObserver(observer: AppLifecycleObserver) {
        observers.addIfAbsent(observer)
    }

    fun removeLifecycleObserver(observer: AppLifecycleObserver) {
        observers.remove(observer)
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0) observers.forEach { it.onAppEnterForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0 && --startedActivities == 0 && !activity.isChangingConfigurations) {
            backgroundCount++
            observers.forEach { it.onAppEnterBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

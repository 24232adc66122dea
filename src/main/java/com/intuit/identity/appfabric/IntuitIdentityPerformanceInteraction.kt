package com.intuit.identity.appfabric

import android.os.SystemClock
import com.intuit.identity.appfabric.models.InteractionStatus
import java.util.concurrent.ConcurrentHashMap

/**
 * Times the SDK's customer interactions for the app: a completed interaction is reported to
 * [onInteractionCompleted] with its status and the milliseconds since it started (null if it was
 * never started).
 */
class IntuitIdentityPerformanceInteraction(
    private val onInteractionCompleted: (name: String, status: InteractionStatus, durationMillis: Long?) -> Unit,
) {
    private val startTimes = ConcurrentHashMap<String, Long>()

    fun startTimedCustomerInteraction(name: String) {
        startTimes[name] = SystemClock.elapsedRealtime()
    }

    fun completeCustomerInteraction(name: String, status: InteractionStatus) {
        val start = startTimes.remove(name)
        onInteractionCompleted(name, status, start?.let { SystemClock.elapsedRealtime() - it })
    }
}

enum class IntuitIdentityPerformanceInteractionType {
    SignInWithFIDO,
    SignInWithDevicePasscode,
    AccountManagerHydration,
    FIDODeregister;

    val withPrefix: String get() = "IntuitIdentity.$name"
}

/*
 * Chooses which FIDO screen the unlock activity shows and reacts to that screen's result. Each
 * fragment sent through addFragment needs its events passed to registerAuthRegEvents, or onResult
 * never sees its fidoCompleted. An IOException on the sign-in path swaps in one local biometric
 * check, while other failures, and cancels while in the foreground, go to error for the host to
 * offer retry or signOut. A cancel while paused or backgrounded is retried on the next onResume.
 */
package com.intuit.iip.fido.android.unlock

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.intuit.identity.IdentityClient
import com.intuit.identity.IntuitIdentityException
import com.intuit.identity.InternalEvent
import com.intuit.identity.getIdentityClient
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.IFidoAuthRegEvents
import com.intuit.iip.fido.android.auth.FidoAuthFragment
import com.intuit.iip.fido.android.auth.LocalBiometricAuthFragment
import com.intuit.iip.fido.android.reg.FidoRegFragment
import com.intuit.spc.authorization.analytics.MetricsScreenId
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * App unlock, from the activity's extras "FidoAuthenticatorType" and "ForceRegistration": adds the
 * registration screen when forced, else the FIDO sign-in screen; success finishes the activity,
 * a failure or cancel is offered for retry or sign-out.
 */
class FidoApplicationUnlockViewModel(application: Application, state: SavedStateHandle) : AndroidViewModel(application) {
    private val identityClient = getIdentityClient(IdentityClient.appToken)
    /**
     * requireNotNull throws IllegalArgumentException when the extra is missing, so the view model
     * cannot be created without it.
     */
    private val authenticatorType: FidoAuthenticatorType = requireNotNull(state["FidoAuthenticatorType"])
    private val forceRegistration: Boolean = state["ForceRegistration"] ?: false
    /**
     * Kept so onCleared can remove each observer, since observeForever is not tied to any
     * lifecycle.
     */
    private val registered = mutableListOf<Pair<IFidoAuthRegEvents, Observer<FidoResult?>>>()
    private var paused = false
    /**
     * Set only by a cancel that happens while paused or backgrounded, and consumed by the next
     * onResume.
     */
    private var retryOnResume = false
    /**
     * Limits the local fallback to once per attempt; only retry resets it.
     */
    private var localFallbackUsed = false

    /**
     * Set by the host and read only when a cancel arrives.
     */
    var appWasBackgrounded = false

    val shouldFinish = MutableLiveData(false)
    val addFragment = LiveEvent<Fragment>()
    /**
     * A null value means there is no error; retry and signOut both clear it.
     */
    val error = MutableLiveData<Throwable?>()

    init {
        // The first screen is emitted at construction, before the host has registered any events.
        addFragment.value = unlockFragment()
    }

    private fun unlockFragment(): Fragment =
        if (forceRegistration) FidoRegFragment.newInstance(authenticatorType)
        else FidoAuthFragment.newInstance(authenticatorType, MetricsScreenId.APPLICATION_UNLOCK, hideErrorDialog = true)

    fun registerAuthRegEvents(events: IFidoAuthRegEvents) {
        // Null results are ignored. Each call adds its own observer, so registering the same
        // events twice runs onResult twice for each result.
        val observer = Observer<FidoResult?> { it?.let(::onResult) }
        events.fidoCompleted.observeForever(observer)
        registered += events to observer
    }

    private fun onResult(result: FidoResult) {
        when (result) {
            FidoResult.Success -> viewModelScope.launch {
                // The Passed event is sent before shouldFinish is set, so the activity finishes
                // only after the event has been sent.
                identityClient.sendInternalEvent(InternalEvent.Fido.Challenge.Passed)
                shouldFinish.value = true
            }
            is FidoResult.Failure ->
                // Without the identity service the user may still unlock with the device's biometric.
                if (result.throwable is IOException && !forceRegistration && !localFallbackUsed) {
                    // For example, an IOException from FidoAuthFragment adds
                    // LocalBiometricAuthFragment; if that one also fails with IOException, the
                    // flag is already set and the error is shown.
                    localFallbackUsed = true
                    addFragment.value = LocalBiometricAuthFragment.newInstance(authenticatorType, MetricsScreenId.APPLICATION_UNLOCK)
                } else {
                    error.value = result.throwable
                }
            // A prompt closed by the app going to the background is shown again on return.
            FidoResult.Cancel ->
                if (paused || appWasBackgrounded) retryOnResume = true
                else error.value = IntuitIdentityException("The unlock was cancelled")
        }
    }

    /**
     * Re-emits the same first screen (registration when forced) and allows the local fallback
     * again.
     */
    fun retry() {
        error.value = null
        localFallbackUsed = false
        addFragment.value = unlockFragment()
    }

    fun signOut() {
        error.value = null
        // The sign-out event is sent before signOut is called, and the activity finishes only
        // after signOut returns.
        viewModelScope.launch {
            identityClient.sendInternalEvent(InternalEvent.Fido.Challenge.FailureSignOut)
            identityClient.signOut()
            shouldFinish.value = true
        }
    }

    fun onPause() {
        paused = true
    }

    fun onResume() {
        paused = false
        if (retryOnResume) {
            retryOnResume = false
            // Cleared first, so one backgrounded cancel causes exactly one retry.
            retry()
        }
    }

    override fun onCleared() {
        registered.forEach { (events, observer) -> events.fidoCompleted.removeObserver(observer) }
    }
}

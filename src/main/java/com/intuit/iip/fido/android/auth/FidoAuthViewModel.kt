/*
 * Runs one FIDO or classic biometric sign-in attempt and turns its outcome into UI state and
 * analytics. startAuthentication sets isInProgress, starts a timed performance interaction for the
 * two FIDO types, broadcasts an "initiated" metric, then runs the caller's suspend lambda in
 * viewModelScope. Success and Cancel finish the interaction and go straight to fidoCompleted.
 * Failure is logged, reported as an error and held in failure until the UI calls errorDismissed,
 * which forwards it to fidoCompleted. onPause and onResume record the host's paused state, which
 * every metric carries, while the prompt callbacks toggle isInProgress around the system prompt.
 */
package com.intuit.iip.fido.android.auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.intuit.identity.IdentityClient
import com.intuit.identity.Logger
import com.intuit.identity.appfabric.IntuitIdentityPerformanceInteractionType
import com.intuit.identity.appfabric.models.InteractionStatus
import com.intuit.identity.internal.IdentityLibrary
import com.intuit.identity.telemetry.metrics.MetricsEventBroadcaster
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoPromptListener
import com.intuit.iip.fido.android.IFidoAuthRegEvents
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName

import kotlinx.coroutines.launch

/**
 * Serves as both the prompt listener, through promptShown and promptDismissed, and the event
 * source, through the promptShown and fidoCompleted LiveEvents declared at the end.
 */
internal class FidoAuthViewModel(private val identityClient: IdentityClient, private val metricsContext: MetricsContext) :
    ViewModel(),
    IFidoAuthRegEvents,
    IFidoPromptListener {

    /**
     * Each value picks a timed interaction type and the initiated, completed, failure and canceled
     * metric names; LOCAL_BIOMETRIC maps to no timed interaction, so only metrics are sent for it.
     */
    enum class AuthenticationType {
        FIDO_BIOMETRIC,
        LOCAL_BIOMETRIC,
        FIDO_SCREEN_LOCK
    }

    /**
     * Written only by onPause and onResume and sent as the PAUSED attribute ("true" or "false")
     * with every metric below.
     */
    private var isFragmentPaused: Boolean = false

    /**
     * True while work runs outside a visible prompt: set at start and after the prompt is
     * dismissed, cleared when the prompt shows and when the result arrives.
     */
    val isInProgress = MutableLiveData(false)
    /**
     * Holds a failure for the UI to show; it reaches fidoCompleted only through errorDismissed.
     */
    val failure = MutableLiveData<FidoResult.Failure>()

    fun onPause() {
        isFragmentPaused = true
    }

    fun onResume() {
        isFragmentPaused = false
    }

    /**
     * The failure must be copied into fidoCompleted before it is cleared, or the final result
     * would be lost.
     */
    fun errorDismissed() {
        fidoCompleted.value = failure.value
        failure.value = null
    }

    override fun promptShown() {
        isInProgress.value = false
        promptShown.value = Unit
    }

    /**
     * The prompt has closed but authenticate may still be running, so progress is shown again
     * until its result arrives.
     */
    override fun promptDismissed() {
        isInProgress.value = true
    }

    fun startAuthentication(authenticationType: AuthenticationType, authenticate: suspend () -> FidoResult) {
        isInProgress.value = true
        // region analytics - 1/2
        val interactionType = when (authenticationType) {
            AuthenticationType.FIDO_BIOMETRIC -> IntuitIdentityPerformanceInteractionType.SignInWithFIDO
            AuthenticationType.FIDO_SCREEN_LOCK -> IntuitIdentityPerformanceInteractionType.SignInWithDevicePasscode
            AuthenticationType.LOCAL_BIOMETRIC -> null
        }
        // Started under the withPrefix key, the same key every branch below passes to
        // completeCustomerInteraction; nothing happens when identityClient has no performance
        // interaction.
        interactionType?.let {
            identityClient.identityPerformanceInteraction?.startTimedCustomerInteraction(it.withPrefix)
        }
        val metricsName = when (authenticationType) {
            AuthenticationType.FIDO_BIOMETRIC -> MetricsEventName.BIOMETRIC_SIGN_IN_INITIATED
            AuthenticationType.FIDO_SCREEN_LOCK -> MetricsEventName.SCREEN_LOCK_SIGN_IN_INITIATED
            AuthenticationType.LOCAL_BIOMETRIC -> MetricsEventName.BIOMETRIC_CLASSIC_INITIATED
        }
        // TOP_ACTIVITY is the tracked activity's canonical class name, or the text "null" when the
        // reference has been cleared, because toString is called on a nullable value.
        metricsContext.broadcastApiEvent(
            metricsName,
            mapOf(
                MetricsAttributeName.PAUSED to isFragmentPaused.toString(),
                MetricsAttributeName.TOP_ACTIVITY to IdentityLibrary.getActivityTrackerHack().getActivityReference().get()?.javaClass?.canonicalName.toString()
            )
        )
        // endregion

        viewModelScope.launch {
            // Runs in viewModelScope, so clearing the ViewModel cancels the attempt and none of
            // the branches below runs.
            val result = authenticate()
            // Cleared before the branch so every outcome stops the progress indicator.
            isInProgress.value = false

            when (result) {
                is FidoResult.Success -> {
                    // region analytics - 2/2
                    interactionType?.let {
                        identityClient.identityPerformanceInteraction?.completeCustomerInteraction(it.withPrefix, InteractionStatus.SUCCESS)
                    }
                    metricsContext.broadcastAppSessionEvent(
                        when (authenticationType) {
                            AuthenticationType.FIDO_BIOMETRIC -> MetricsEventName.BIOMETRIC_SIGN_IN_COMPLETED
                            AuthenticationType.LOCAL_BIOMETRIC -> MetricsEventName.BIOMETRIC_CLASSIC_COMPLETED
                            AuthenticationType.FIDO_SCREEN_LOCK -> MetricsEventName.SCREEN_LOCK_SIGN_IN_COMPLETED
                        },
                        mapOf(
                            MetricsAttributeName.PAUSED to isFragmentPaused.toString(),
                            MetricsAttributeName.TOP_ACTIVITY to IdentityLibrary.getActivityTrackerHack().getActivityReference().get()?.javaClass?.canonicalName.toString()
                        )
                    )
                    // endregion
                    fidoCompleted.value = result
                }

                is FidoResult.Failure -> {
                    Logger.getInstance().log(result.throwable)
                    interactionType?.let {
                        identityClient.identityPerformanceInteraction?.completeCustomerInteraction(it.withPrefix, InteractionStatus.FAILURE)
                    }
                    // The error is reported by message only, with throwable passed as null, under
                    // an error domain derived from this class's package.
                    metricsContext.broadcastError(
                        metricsName = when (authenticationType) {
                            AuthenticationType.FIDO_BIOMETRIC -> MetricsEventName.BIOMETRIC_SIGN_IN_FAILURE
                            AuthenticationType.LOCAL_BIOMETRIC -> MetricsEventName.BIOMETRIC_CLASSIC_FAILURE
                            AuthenticationType.FIDO_SCREEN_LOCK -> MetricsEventName.SCREEN_LOCK_SIGN_IN_FAILURE
                        },
                        errorDomain = MetricsEventBroadcaster.getErrorDomain(FidoAuthViewModel::class.java.`package`),
                        throwable = null,
                        errorMessage = result.throwable.message,
                        attributes = mapOf(
                            MetricsAttributeName.PAUSED to isFragmentPaused.toString(),
                            MetricsAttributeName.TOP_ACTIVITY to IdentityLibrary.getActivityTrackerHack().getActivityReference().get()?.javaClass?.canonicalName.toString()
                        )
                    )
                    // Not sent to fidoCompleted yet; the UI shows it and calls errorDismissed to
                    // finish.
                    failure.value = result
                }

                is FidoResult.Cancel -> {
                    // region analytics - 2/2
                    interactionType?.let {
                        // A cancel counts as INCOMPLETE rather than FAILURE, and like success it
                        // is delivered at once without an error step.
                        identityClient.identityPerformanceInteraction?.completeCustomerInteraction(it.withPrefix, InteractionStatus.INCOMPLETE)
                    }
                    metricsContext.broadcastAppSessionEvent(
                        when (authenticationType) {
                            AuthenticationType.FIDO_BIOMETRIC -> MetricsEventName.BIOMETRIC_SIGN_IN_CANCELED
                            AuthenticationType.LOCAL_BIOMETRIC -> MetricsEventName.BIOMETRIC_CLASSIC_CANCELED
                            AuthenticationType.FIDO_SCREEN_LOCK -> MetricsEventName.SCREEN_LOCK_SIGN_IN_CANCELED
                        },
                        mapOf(
                            MetricsAttributeName.PAUSED to isFragmentPaused.toString(),
                            MetricsAttributeName.TOP_ACTIVITY to IdentityLibrary.getActivityTrackerHack().getActivityReference().get()?.javaClass?.canonicalName.toString()
                        )
                    )
                    // endregion
                    fidoCompleted.value = result
                }
            }
        }
    }

    /**
     * Fired each time the system prompt appears.
     */
    override val promptShown = LiveEvent<Unit>()

    /**
     * Receives the final Success or Cancel directly, and a Failure only after errorDismissed.
     */
    override val fidoCompleted = LiveEvent<FidoResult>()
}

/*
 * Runs one FIDO deregistration in viewModelScope, times it as a customer interaction and publishes
 * the outcome. isInProgress starts as true and is set to false only after deregister returns.
 * fidoCompleted gets one FidoResult from each deregistration run or from stepUpCanceled. Timing
 * calls are skipped when identityPerformanceInteraction is null.
 */
package com.intuit.iip.fido.android.dereg

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.intuit.identity.IdentityClient
import com.intuit.identity.Logger
import com.intuit.identity.appfabric.IntuitIdentityPerformanceInteractionType
import com.intuit.identity.appfabric.models.InteractionStatus
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient
import kotlinx.coroutines.launch

class FidoDeregViewModel(
    private val identityClient: IdentityClient
) : ViewModel() {

    /**
     * Starts as true so observers show progress before any work begins.
     */
    val isInProgress: MutableLiveData<Boolean> = MutableLiveData(true)
    val fidoCompleted: LiveEvent<FidoResult> = LiveEvent()

    fun stepUpCanceled() {
        // isInProgress is left unchanged here, so it stays true after a cancel.
        fidoCompleted.value = FidoResult.Cancel
    }

    fun startDeregistration(fidoClient: IFidoClient, authenticatorType: FidoAuthenticatorType) {
        // The same interaction key is closed in each branch below, with a status that matches the
        // result.
        identityClient.identityPerformanceInteraction?.startTimedCustomerInteraction(
            IntuitIdentityPerformanceInteractionType.FIDODeregister.withPrefix
        )
        viewModelScope.launch {
            // This suspends until the client answers; if the view model is cleared first, the
            // scope is cancelled and nothing after this line runs.
            val result = fidoClient.deregister(authenticatorType = authenticatorType)
            // The flag is cleared before the result is sent, whatever the outcome.
            isInProgress.value = false

            // Success maps to SUCCESS, Cancel to INCOMPLETE and Failure to FAILURE, and every
            // branch then forwards the same result object.
            when (result) {
                is FidoResult.Success -> {
                    identityClient.identityPerformanceInteraction?.completeCustomerInteraction(
                        IntuitIdentityPerformanceInteractionType.FIDODeregister.withPrefix,
                        InteractionStatus.SUCCESS
                    )
                    fidoCompleted.value = result
                }
                is FidoResult.Cancel -> {
                    identityClient.identityPerformanceInteraction?.completeCustomerInteraction(
                        IntuitIdentityPerformanceInteractionType.FIDODeregister.withPrefix,
                        InteractionStatus.INCOMPLETE
                    )
                    fidoCompleted.value = result
                }
                is FidoResult.Failure -> {
                    // Only a failure has its throwable logged.
                    Logger.getInstance().log(result.throwable)
                    identityClient.identityPerformanceInteraction?.completeCustomerInteraction(
                        IntuitIdentityPerformanceInteractionType.FIDODeregister.withPrefix,
                        InteractionStatus.FAILURE
                    )
                    fidoCompleted.value = result
                }
            }
        }
    }
}

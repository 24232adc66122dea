/*
 * Runs one on-device user check through a FidoAuthViewModel that this fragment builds and owns.
 * The check starts only on a fresh creation. The fragment dismisses the view model's failures as
 * they arrive and passes its own pause and resume on to the view model.
 */
package com.intuit.iip.fido.android.auth

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.intuit.identity.IdentityClient
import com.intuit.identity.getIdentityClient
import com.intuit.iip.common.requireSerializableArg
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.android.applicationFidoClient
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId

/**
 * Verifies the device's user with the authenticator alone (no identity service): FidoAuthViewModel
 * with LOCAL_BIOMETRIC. Every result, a failure included, goes to fidoCompleted for the host.
 */
class LocalBiometricAuthFragment : Fragment() {
    /**
     * Looked up on first access, which is inside the lambda given to startAuthentication, not when
     * the fragment is constructed.
     */
    private val fidoClient: IFidoClient by applicationFidoClient()
    /**
     * Fetched when the fragment object is constructed, because the view model factory reads it for
     * both the view model and its metrics context.
     */
    private val identityClient = getIdentityClient(IdentityClient.appToken)
    /**
     * Both arguments are read lazily under the same keys that newInstance writes, so those keys
     * must stay in step.
     */
    private val authenticatorType by requireSerializableArg<FidoAuthenticatorType>("FidoAuthenticatorType")
    private val metricsScreenId by requireSerializableArg<MetricsScreenId>("MetricsScreenId")

    /**
     * Scoped to this fragment's viewModelStore, so it outlives a configuration change. It is
     * internal because StepUpGuardedFragment observes its fidoCompleted from outside.
     */
    internal val viewModel: FidoAuthViewModel by ViewModelLazy(FidoAuthViewModel::class, { viewModelStore }, {
        // Metrics carry the argument's screen id and FIDO set to "false"; for example,
        // newInstance(BIOMETRIC, STEP_UP) tags events with screen id "step_up".
        object : ViewModelProvider.Factory {
            /**
             * The factory returns a FidoAuthViewModel whatever class is asked for, which holds
             * because this ViewModelLazy only asks for FidoAuthViewModel.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = FidoAuthViewModel(
                identityClient,
                MetricsContext(metricsScreenId.value, identityClient.authorizationClient.offeringId, mapOf(MetricsAttributeName.FIDO to "false"))
            ) as T
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the kept view model already holds the started check, so
        // startAuthentication is not called a second time.
        if (savedInstanceState == null) {
            viewModel.startAuthentication(FidoAuthViewModel.AuthenticationType.LOCAL_BIOMETRIC) {
                // The view model acts as prompt listener, and the activity is looked up only when
                // the lambda runs, never captured up front.
                fidoClient.verifyUserLocally(authenticatorType, viewModel, { requireActivity() })
            }
        }
        // Registered on every creation, because observers do not outlive the fragment instance;
        // each non-null failure is dismissed at once instead of being left showing.
        viewModel.failure.observe(this) { if (it != null) viewModel.errorDismissed() }
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    companion object {
        @JvmStatic
        fun newInstance(authenticatorType: FidoAuthenticatorType, metricsScreenId: MetricsScreenId) =
            LocalBiometricAuthFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("FidoAuthenticatorType", authenticatorType)
                    putSerializable("MetricsScreenId", metricsScreenId)
                }
            }
    }
}

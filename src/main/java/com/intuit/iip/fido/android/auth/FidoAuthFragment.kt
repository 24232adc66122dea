/*
 * Runs one FIDO authentication inside a fragment. On first creation it maps the authenticator
 * argument to a view model authentication type and asks the view model to start authentication
 * through the application FIDO client, passing the view model in as well. The view model is built
 * by the factory from this fragment's identity client and metrics context. It exposes progress and
 * failure state, which the fragment observes to show a progress dialog and then either an error
 * dialog or a silent dismissal. Pause and resume are forwarded to the view model.
 */
package com.intuit.iip.fido.android.auth

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import com.intuit.identity.AuthorizationClient
import com.intuit.identity.IdentityClient
import com.intuit.identity.Logger
import com.intuit.identity.getIdentityClient
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.booleanArg
import com.intuit.iip.common.requireSerializableArg
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.android.applicationFidoClient
import com.intuit.iip.fido.android.showFidoErrorDialog
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId

class FidoAuthFragment : Fragment() {

    private val fidoClient: IFidoClient by applicationFidoClient()
    /**
     * Internal because the view model factory reads it when it builds the view model.
     */
    internal val identityClient = getIdentityClient(IdentityClient.appToken)

    private val authClient: AuthorizationClient = identityClient.authorizationClient

    /**
     * Scoped to this fragment's viewModelStore, so it outlives configuration changes. Building it
     * reads metricsContext, which needs the arguments, so it must not be touched before arguments
     * are set.
     */
    internal val viewModel: FidoAuthViewModel by ViewModelLazy(
        FidoAuthViewModel::class,
        { viewModelStore },
        { FidoAuthViewModelFactory(this) }
    )

    internal val authenticatorType by requireSerializableArg<FidoAuthenticatorType>("FidoAuthenticatorType")
    private val metricsScreenId by requireSerializableArg<MetricsScreenId>("MetricsScreenId")
    private val hideProgressDialog by booleanArg("HideProgressDialog", false)
    private val hideErrorDialog by booleanArg("HideErrorDialog", false)

    /**
     * Lazy so the arguments and the authorization state are read on first use, and only once. The
     * state attribute is added only for the SIGN_IN screen.
     */
    internal val metricsContext by lazy {
        MetricsContext(
            metricsScreenId.value,
            authClient.offeringId,
            buildMap {
                put(MetricsAttributeName.FIDO, "true")
                if (metricsScreenId == MetricsScreenId.SIGN_IN)
                    put(MetricsAttributeName.EVENT_AUTH_STATE, authClient.authorizationState.toString())
            }
        )
    }

    /**
     * Lazy because requireContext throws until the fragment is attached.
     */
    private val dialogWrapper by lazy { DialogWrapper(requireContext()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Start authentication only on first creation, not when the fragment is restored
        if (savedInstanceState == null) {
            // An exhaustive when over the enum, so a new authenticator type fails to compile until
            // it is mapped here.
            val type = when (authenticatorType) {
                FidoAuthenticatorType.BIOMETRIC -> FidoAuthViewModel.AuthenticationType.FIDO_BIOMETRIC
                FidoAuthenticatorType.SCREEN_LOCK -> FidoAuthViewModel.AuthenticationType.FIDO_SCREEN_LOCK
            }
            viewModel.startAuthentication(type) {
                // The activity is passed as a lambda, so the client resolves it when it needs it
                // instead of holding the current one.
                fidoClient.authenticate(authenticatorType, viewModel, { requireActivity() })
            }
        }

        if (!hideProgressDialog) {
            dialogWrapper.showProgressWhen(this, viewModel.isInProgress)
        }

        // A null value means no pending failure. Each non-null value broadcasts a failed-sign-in
        // metric before it is handled.
        viewModel.failure.observe(this) {
            if (it != null) {
                metricsContext.broadcastApiEvent(
                    MetricsEventName.BIOMETRIC_SIGN_IN_COMPLETED,
                    mapOf(MetricsAttributeName.FIDO_SUCCESS to "false")
                )
                Logger.getInstance().logInfo("FIDO sign in failed")

                if (hideErrorDialog) {
                    // With the error dialog hidden, the failure is handed to fidoCompleted for the
                    // host to handle instead, and cleared so a recreated fragment does not send it again.
                    viewModel.errorDismissed()
                } else {
                    handleError(it)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards the lifecycle so the view model can react to the fragment leaving or returning
        // to the foreground.
        viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    private fun handleError(result: FidoResult.Failure) {
        // The dismiss callback clears the failure, so the dialog is not raised again for the same
        // error.
        dialogWrapper.showFidoErrorDialog(
            result.throwable,
            { viewModel.errorDismissed() }
        )
    }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            authenticatorType: FidoAuthenticatorType,
            metricsScreenId: MetricsScreenId,
            hideProgressDialog: Boolean = false,
            hideErrorDialog: Boolean = false
        ): FidoAuthFragment {
            // The keys must match the ones read by the argument delegates above, or
            // requireSerializableArg will fail when read.
            return FidoAuthFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("FidoAuthenticatorType", authenticatorType)
                    putSerializable("MetricsScreenId", metricsScreenId)
                    putBoolean("HideProgressDialog", hideProgressDialog)
                    putBoolean("HideErrorDialog", hideErrorDialog)
                }
            }
        }
    }
}

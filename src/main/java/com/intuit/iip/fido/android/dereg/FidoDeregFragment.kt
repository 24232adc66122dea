/*
 * A fragment that, when its step-up guard reports completion, has its view model deregister the
 * FIDO authenticator type stored in its arguments. It shows a progress dialog whenever the view
 * model's in-progress flag is true. Arguments have to come from newInstance, because the type is
 * read back under the same key. The view model lives in this fragment's own viewModelStore and is
 * built with the lazily created identity client. A cancelled step-up is passed on to the view
 * model as well.
 */
package com.intuit.iip.fido.android.dereg

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.intuit.authz.StepUpAuthorizationPolicy
import com.intuit.identity.IdentityClient
import com.intuit.identity.getIdentityClient
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.requireSerializableArg
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.android.applicationFidoClient
import com.intuit.iip.stepup.StepUpGuardedFragment

internal class FidoDeregFragment : StepUpGuardedFragment() {

    private val fidoClient: IFidoClient by applicationFidoClient()

    override val identityClient: IdentityClient by lazy { getIdentityClient(IdentityClient.appToken) }

    /**
     * The factory is used only when no view model exists yet in this store, so a rotated fragment
     * gets the existing instance back.
     */
    val viewModel: FidoDeregViewModel by ViewModelLazy(
        FidoDeregViewModel::class,
        { viewModelStore },
        {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Any requested class that FidoDeregViewModel cannot be assigned to is
                    // rejected here, which keeps the unchecked cast below from returning a wrong
                    // type.
                    if (!modelClass.isAssignableFrom(FidoDeregViewModel::class.java)) {
                        throw IllegalArgumentException("Unknown ViewModel class")
                    }
                    return FidoDeregViewModel(identityClient) as T
                }
            }
        }
    )

    /**
     * The key must match the one written in newInstance, or reading the argument fails.
     */
    private val authenticatorType: FidoAuthenticatorType by requireSerializableArg("FidoAuthenticatorType")

    /**
     * requireContext means this must not be touched before the fragment is attached; onCreate is
     * its first use.
     */
    private val dialogWrapper: DialogWrapper by lazy { DialogWrapper(requireContext()) }

    override val stepUpPolicy: StepUpAuthorizationPolicy
        get() = StepUpAuthorizationPolicy.FidoRegistration

    override val isStepUpEnabled: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Since isInProgress starts as true, the dialog appears right away and stays up until
        // deregistration returns.
        dialogWrapper.showProgressWhen(lifecycle = this, inProgress = viewModel.isInProgress)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The dialog is dismissed here so it does not outlive the fragment.
        dialogWrapper.dismissProgressDialog()
    }

    override fun stepUpCompleted() = viewModel.startDeregistration(fidoClient = fidoClient, authenticatorType = authenticatorType)

    override fun stepUpCanceled() = viewModel.stepUpCanceled()

    companion object {
        @JvmStatic
        fun newInstance(authenticatorType: FidoAuthenticatorType) : FidoDeregFragment =
            FidoDeregFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("FidoAuthenticatorType", authenticatorType)
                }
            }
    }
}

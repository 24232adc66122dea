/*
 * Registers the user for FIDO and shows a progress dialog while it runs. FidoRegFragment starts
 * FidoRegViewModel.startRegistration once, with a lambda that calls IFidoClient.register and uses
 * the view model as prompt listener. The view model drives isInProgress, which the fragment's
 * DialogWrapper follows, and publishes the result on fidoCompleted. For example, start sets
 * progress on, the authenticator prompt turns it off, dismissing the prompt turns it on again, and
 * the return of register turns it off.
 */
package com.intuit.iip.fido.android.reg

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.viewModelScope
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.common.requireSerializableArg
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.IFidoPromptListener
import com.intuit.iip.fido.android.IFidoAuthRegEvents
import com.intuit.iip.fido.android.applicationFidoClient
import kotlinx.coroutines.launch

/** Registers the signed-in user for FIDO with the given authenticator; the result goes to fidoCompleted. */
class FidoRegFragment : Fragment() {
    private val fidoClient: IFidoClient by applicationFidoClient()
    private val authenticatorType by requireSerializableArg<FidoAuthenticatorType>("FidoAuthenticatorType")
    /**
     * Lazy because requireContext throws until the fragment is attached, so building the dialog at
     * construction would fail.
     */
    private val dialogWrapper by lazy { DialogWrapper(requireContext()) }

    /**
     * The default factory works because FidoRegViewModel has a no-argument constructor.
     */
    val viewModel: FidoRegViewModel by ViewModelLazy(FidoRegViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment finds the registration already running in the kept view model, so
        // it must not start another one.
        if (savedInstanceState == null) {
            viewModel.startRegistration { fidoClient.register(authenticatorType, viewModel, { requireActivity() }) }
        }
        // Bound again on each creation, since the dialog belongs to this fragment instance and not
        // to the view model.
        dialogWrapper.showProgressWhen(this, viewModel.isInProgress)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed so the dialog does not outlive the fragment; a recreated fragment binds the
        // progress state again in onCreate.
        dialogWrapper.dismissProgressDialog()
    }

    companion object {
        @JvmStatic
        fun newInstance(authenticatorType: FidoAuthenticatorType) = FidoRegFragment().apply {
            arguments = Bundle().apply { putSerializable("FidoAuthenticatorType", authenticatorType) }
        }
    }
}

/**
 * Holds a registration across fragment recreation and serves as the prompt listener that register
 * reports to.
 */
class FidoRegViewModel : ViewModel(), IFidoAuthRegEvents, IFidoPromptListener {
    /**
     * Starts false and is true from startRegistration until register returns, except while the
     * authenticator's prompt is up.
     */
    val isInProgress = MutableLiveData(false)
    override val promptShown = LiveEvent<Unit>()
    override val fidoCompleted = LiveEvent<FidoResult>()

    /** Progress shows until [register] returns, except while the authenticator's prompt is up. */
    fun startRegistration(register: suspend () -> FidoResult) {
        // Set before the launch, so the progress dialog shows before register begins.
        isInProgress.value = true
        // viewModelScope runs on the main dispatcher, so the LiveData values are set on the main
        // thread; if the view model is cleared first, no result is published.
        viewModelScope.launch {
            val result = register()
            // Cleared before the result is published, so a host reacting to fidoCompleted already
            // sees progress off.
            isInProgress.value = false
            fidoCompleted.value = result
        }
    }

    override fun promptShown() {
        isInProgress.value = false
        // Sent after progress is turned off, so the prompt is never covered by the dialog.
        promptShown.value = Unit
    }

    override fun promptDismissed() {
        isInProgress.value = true
    }
}

package com.intuit.iip.stepup

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.intuit.authz.StepUpAuthorizationPolicy
import com.intuit.identity.IdentityClient
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.auth.LocalBiometricAuthFragment
import com.intuit.spc.authorization.analytics.MetricsScreenId

/**
 * A screen whose work needs a step-up first. With [isStepUpEnabled] the user is verified again on
 * the device (a child LocalBiometricAuthFragment) for [stepUpPolicy]; success calls
 * [stepUpCompleted], anything else [stepUpCanceled]. Without it [stepUpCompleted] is called at once.
 */
abstract class StepUpGuardedFragment : Fragment() {
    abstract val identityClient: IdentityClient
    abstract val stepUpPolicy: StepUpAuthorizationPolicy
    abstract val isStepUpEnabled: Boolean

    abstract fun stepUpCompleted()
    abstract fun stepUpCanceled()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentManager.addFragmentOnAttachListener { _, child ->
            if (child is LocalBiometricAuthFragment) {
                child.viewModel.fidoCompleted.observe(this) { if (it == FidoResult.Success) stepUpCompleted() else stepUpCanceled() }
            }
        }
        if (savedInstanceState != null) return
        if (isStepUpEnabled) {
            childFragmentManager.beginTransaction()
                .add(LocalBiometricAuthFragment.newInstance(FidoAuthenticatorType.BIOMETRIC, MetricsScreenId.STEP_UP), stepUpPolicy.name)
                .commit()
        } else {
            stepUpCompleted()
        }
    }
}

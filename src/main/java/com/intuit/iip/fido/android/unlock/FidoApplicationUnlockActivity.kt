/*
 * Runs a FIDO unlock screen whose behaviour is driven by FidoApplicationUnlockViewModel. The
 * activity observes the view model's LiveData to add fragments, show a retry-or-sign-out dialog,
 * or finish, and forwards pause and resume to it. Each fragment that is added comes back through
 * onAttachFragment, where the view models of the supported fragment types are registered with the
 * unlock view model so their events reach it. An app lifecycle observer, added in onCreate and
 * removed in onDestroy, keeps the view model's appWasBackgrounded flag matched to whether the
 * whole app is in the background.
 */
package com.intuit.iip.fido.android.unlock

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.intuit.identity.IdentityClient
import com.intuit.identity.components.lifecycle.AppLifecycleObserver
import com.intuit.identity.getIdentityClient
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.booleanExtra
import com.intuit.iip.common.provideViewModel
import com.intuit.iip.common.requireSerializableExtra
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.android.auth.FidoAuthFragment
import com.intuit.iip.fido.android.auth.LocalBiometricAuthFragment
import com.intuit.iip.fido.android.reg.FidoRegFragment
import com.intuit.iip.fido.android.showFidoErrorDialog
import com.intuit.spc.authorization.R

/**
 * Activity that asks the user to reauthenticate with FIDO to unlock the application.
 */
class FidoApplicationUnlockActivity : AppCompatActivity() {
    private val identityClient = getIdentityClient(IdentityClient.appToken)
    private val authClient = identityClient.authorizationClient
    private val authenticatorType: FidoAuthenticatorType by requireSerializableExtra("FidoAuthenticatorType")

    private val forceRegistration: Boolean by booleanExtra("ForceRegistration", false)

    private val viewModel: FidoApplicationUnlockViewModel by provideViewModel()

    /**
     * Tracks app-level background and foreground transitions, which differ from this activity's
     * own pause and resume, by setting appWasBackgrounded to true and then back to false.
     */
    private val lifecycleObserver = object: AppLifecycleObserver {
        override fun onAppEnterBackground() {
            viewModel.appWasBackgrounded = true
        }

        override fun onAppEnterForeground() {
            viewModel.appWasBackgrounded = false
        }
    }

    /**
     * Lazy, so the wrapper is built on first use, which happens only when an error arrives after
     * onCreate.
     */
    private val dialogWrapper by lazy {
        DialogWrapper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays; it is
        // applied only when the client configuration asks for it.
        if (identityClient.configuration.windowManagerSecureFlag) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.intuit_identity_view_background_color
            )
        )

        // Only a true value closes the activity; false emissions are ignored.
        viewModel.shouldFinish.observe(this) {
            if (it) {
                finish()
            }
        }

        // The fragment is added with no container and no tag, and its attachment then triggers
        // onAttachFragment, which wires up its view model.
        viewModel.addFragment.observe(this) {
            supportFragmentManager.beginTransaction()
                .add(it, null)
                .commit()
        }

        // Null values are ignored; a non-null throwable opens a dialog whose positive button
        // retries and whose negative button signs the user out.
        viewModel.error.observe(this) {
            if (it != null) {
                dialogWrapper.showFidoErrorDialog(
                    throwable = it,
                    negativeButtonLabel = getString(R.string.intuit_identity_alert_sign_out),
                    positiveButtonLabel = getString(R.string.intuit_identity_alert_try_again),
                    onPositive = { viewModel.retry() },
                    onNegative = { viewModel.signOut() }
                )
            }
        }

        // The controller is shared client-wide and the observer references this activity's view
        // model, so it is removed again in onDestroy.
        identityClient.appLifecycleController.addLifecycleObserver(lifecycleObserver)
    }

    override fun onPause() {
        super.onPause()

        viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()

        viewModel.onResume()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        identityClient.appLifecycleController.removeLifecycleObserver(lifecycleObserver)
    }

    /**
     * Each supported fragment's view model is registered so the unlock view model receives its
     * events; other fragment types are ignored.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        when (fragment) {
            is FidoAuthFragment -> viewModel.registerAuthRegEvents(fragment.viewModel)
            is LocalBiometricAuthFragment -> viewModel.registerAuthRegEvents(fragment.viewModel)
            is FidoRegFragment -> viewModel.registerAuthRegEvents(fragment.viewModel)
        }
    }
}

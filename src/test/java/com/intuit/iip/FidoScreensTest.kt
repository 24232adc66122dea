/*
 * FidoTestBase gives each test the app's identity client, rebuilt on a fresh
 * IdentityServiceStandIn, with metric names collected in order. It also provides a plain
 * AppCompatActivity host and helpers that store a session, register and authenticate USER.
 * FidoScreensTest uses these to drive the FIDO sign-in and deregistration fragments and the unlock
 * activity. startClient sets the static okHttpClientBuilder before createIdentityClient. stop
 * resets it and DeviceAuthenticator.cancelNextPrompt, because both are static and would carry over
 * into later tests. Screens complete asynchronously, so tests observe each view model's
 * fidoCompleted LiveData or activity state, and use await to idle the main looper until a
 * condition holds.
 */
package com.intuit.iip

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.brivador.android.catshark.auth.IdentityClientManager
import com.intuit.identity.IdentityClient
import com.intuit.identity.IdentityMetricEvent
import com.intuit.identity.MetricEventBroadcasterDelegate
import com.intuit.identity.IdentityLogLevel
import com.intuit.identity.initializeIntuitIdentity
import com.intuit.identity.internal.OAuth2Session
import com.intuit.identity.stub.IdentityServiceStandIn
import com.intuit.iip.fido.FidoAuthenticatorType.BIOMETRIC
import com.intuit.iip.fido.FidoAuthenticatorType.SCREEN_LOCK
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoClient
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoPromptListener
import com.intuit.iip.fido.android.auth.AuthenticateNoMatchException
import com.intuit.iip.fido.android.auth.FidoAuthFragment
import com.intuit.iip.fido.android.auth.LocalBiometricAuthFragment
import com.intuit.iip.fido.android.dereg.FidoDeregFragment
import com.intuit.iip.fido.android.unlock.FidoApplicationUnlockActivity
import com.intuit.iip.fido.nnl.device.DeviceAuthenticator
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The app's identity client (created again on the identity service stand-in), a host activity, a registered user. */
@RunWith(RobolectricTestRunner::class)
abstract class FidoTestBase {
    protected val standIn = IdentityServiceStandIn()
    protected lateinit var client: IdentityClient
    protected lateinit var activity: AppCompatActivity
    protected val metrics = mutableListOf<String>()
    /**
     * Ignores prompt events, for calls where the test does not check them.
     */
    protected val noPrompt = object : IFidoPromptListener {
        override fun promptShown() {}
        override fun promptDismissed() {}
    }

    @Before
    fun startClient() {
        IdentityClientManager.okHttpClientBuilder = standIn.okHttpClientBuilder()
        IdentityClientManager.createIdentityClient()
        client = IdentityClientManager.identityClient
        initializeIntuitIdentity(RuntimeEnvironment.getApplication(), null, IdentityLogLevel.Info, object : MetricEventBroadcasterDelegate {
            override fun eventOccurred(event: IdentityMetricEvent) { metrics += event.name }
        })
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        IdentityClientManager.okHttpClientBuilder = null
        DeviceAuthenticator.cancelNextPrompt = false
        standIn.close()
    }

    /**
     * Stores a session for USER with access token at-0 and one realm; tests compare later tokens
     * with at-0 to detect a fresh authentication.
     */
    protected fun signIn() = runBlocking {
        client.authorizationClient.secureDataInternal.transactionAsync {
            it.setOAuth2Session(OAuth2Session("at-0", "rt-0", USER, "kiosk", listOf("realm-0")))
        }
    }

    protected fun signInAndRegister(type: FidoAuthenticatorType = BIOMETRIC): FidoResult {
        signIn()
        // The activity is passed as a supplier so the FIDO flow can show prompts on it.
        return runBlocking { FidoClient.of(client).register(type, noPrompt) { activity } }
    }

    protected fun authenticate() = runBlocking { FidoClient.of(client).authenticate(BIOMETRIC, noPrompt) { activity } }

    /**
     * Idles the main looper and sleeps 5 ms per round until done holds; after 10 seconds, check
     * throws IllegalStateException naming what.
     */
    protected fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Added with no container and no tag, and commitNow runs the transaction before returning, so
     * the fragment has started when this returns.
     */
    protected fun <F : Fragment> show(fragment: F) =
        fragment.also { activity.supportFragmentManager.beginTransaction().add(it, null).commitNow() }

    companion object {
        const val USER = "user-1"
    }
}

class FidoScreensTest : FidoTestBase() {

    @Test
    fun signInScreen_successThroughTheStandIns_errorDialogWithoutRegistration() {
        // Registers first, so the biometric sign-in has a credential to match.
        assertEquals(FidoResult.Success, signInAndRegister())
        val fragment = show(FidoAuthFragment.newInstance(BIOMETRIC, MetricsScreenId.SIGN_IN))
        // A progress dialog is showing while the sign-in runs.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog && ShadowDialog.getLatestDialog().isShowing)
        val results = mutableListOf<FidoResult?>()
        // observeForever collects results without a lifecycle owner.
        fragment.viewModel.fidoCompleted.observeForever { results += it }
        await("sign-in") { results.isNotEmpty() }
        assertEquals(listOf<FidoResult?>(FidoResult.Success), results)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val started = MetricsEventName.BIOMETRIC_SIGN_IN_INITIATED.value
        val completed = MetricsEventName.BIOMETRIC_SIGN_IN_COMPLETED.value
        // Filters to these two names, so other metrics may appear, but these two must appear once
        // each and in this order.
        assertEquals(listOf(started, completed), metrics.filter { it == started || it == completed })
        assertNotEquals("at-0", client.authorizationClient.secureDataInternal.accessToken)

        // No screen-lock registration: the error dialog, and the Failure once it is dismissed.
        val failed = show(FidoAuthFragment.newInstance(SCREEN_LOCK, MetricsScreenId.SIGN_IN))
        val failures = mutableListOf<FidoResult?>()
        failed.viewModel.fidoCompleted.observeForever { failures += it }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.intuit_identity_fido_change_to_your_account), shadowOf(dialog).message)
        // The Failure is held back until the dialog is dismissed.
        assertTrue(failures.isEmpty())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((failures.single() as FidoResult.Failure).throwable is AuthenticateNoMatchException)

        // With hideErrorDialog the Failure comes at once, without a dialog.
        val hidden = show(FidoAuthFragment.newInstance(SCREEN_LOCK, MetricsScreenId.SIGN_IN, hideErrorDialog = true))
        val direct = mutableListOf<FidoResult?>()
        hidden.viewModel.fidoCompleted.observeForever { direct += it }
        assertTrue(direct.single() is FidoResult.Failure)
        // The same dialog is still the latest, so hiding the error showed no new one.
        assertTrue(dialog === ShadowAlertDialog.getLatestAlertDialog())
        activity.recreate() // a configuration change restores the fragment with its view model: no second Failure
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, direct.size)
    }

    @Test
    fun deregistrationScreen_deregistersAfterStepUp_cancelWhenStepUpCancelled() {
        signInAndRegister()
        val fragment = show(FidoDeregFragment.newInstance(BIOMETRIC))
        val results = mutableListOf<FidoResult?>()
        fragment.viewModel.fidoCompleted.observeForever { results += it }
        await("deregistration") { results.isNotEmpty() }
        assertEquals(listOf<FidoResult?>(FidoResult.Success), results)
        assertFalse(standIn.fido.isRegistered(USER, BIOMETRIC.getNnlPolicy()))
        assertTrue((authenticate() as FidoResult.Failure).throwable is AuthenticateNoMatchException)

        // Calling stepUpCanceled directly adds Cancel after the earlier Success.
        fragment.stepUpCanceled()
        assertEquals(FidoResult.Cancel, results.last())
    }

    /**
     * setup drives the activity through create, start and resume with the biometric type and force
     * flag as extras.
     */
    private fun unlock(force: Boolean) = Robolectric.buildActivity(
        FidoApplicationUnlockActivity::class.java,
        Intent(activity, FidoApplicationUnlockActivity::class.java)
            .putExtra("FidoAuthenticatorType", BIOMETRIC).putExtra("ForceRegistration", force)
    ).setup().get()

    @Test
    fun unlockActivity_registersWhenForced_finishesAfterSignIn_offersRetryOrSignOutAfterFailure() {
        signIn()
        val registration = unlock(force = true)
        // When forced, it registers the signed-in user and then finishes.
        await("registration") { registration.isFinishing }
        assertTrue(standIn.fido.isRegistered(USER, BIOMETRIC.getNnlPolicy()))

        val signIn = unlock(force = false)
        // Without force, the existing registration lets it unlock and finish.
        await("unlock") { signIn.isFinishing }

        // The service lost the registration: the error dialog offers Try again and Sign out.
        runBlocking { client.fidoFeature.deregister(USER, client.configuration.appToken.value, BIOMETRIC.getNnlPolicy()) }
        // On failure the activity stays open and waits on the dialog.
        val failed = unlock(force = false)
        // ProgressDialog is an AlertDialog subclass, so it is excluded to wait for the error
        // dialog.
        await("error dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog && it.isShowing } }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.intuit_identity_alert_try_again), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals(activity.getString(R.string.intuit_identity_alert_sign_out), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        assertFalse(failed.isFinishing)
        // Sign out finishes the activity and clears the stored session.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        await("sign-out") { failed.isFinishing }
        assertNull(client.authorizationClient.secureDataInternal.oauth2Session)
    }

    @Test
    fun unlockActivity_unlocksWithTheDeviceBiometricWhenTheServiceIsUnreachable() {
        signInAndRegister()
        standIn.close()
        val unlock = unlock(force = false)
        await("local unlock") { unlock.isFinishing }
        assertTrue(unlock.supportFragmentManager.fragments.any { it is LocalBiometricAuthFragment })
    }
}

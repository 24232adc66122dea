package com.intuit.iip

import android.content.pm.PackageManager
import com.intuit.identity.IdentityConfiguration.TestingConfiguration.FidoTestRemediationType.ReReg
import com.intuit.identity.IntuitIdentityException
import com.intuit.identity.feature.sio.exception.AccessDeniedException
import com.intuit.identity.feature.sio.exception.DigitalIdentityLockedException
import com.intuit.identity.http.remediation.handlers.RecentUafCredentialRemediationException
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.showFidoErrorDialog
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException.IdentityServerErrorType
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class FidoRulesTest : FidoTestBase() {

    /**
     * The cast throws ClassCastException if authenticate succeeds instead of failing.
     */
    private fun failure(): Throwable = (authenticate() as FidoResult.Failure).throwable

    @Test
    fun authTransaction_storesSessionAndRealms_orThrowsPerVerifierTokenOutcome() {
        signInAndRegister()
        val secure = client.authorizationClient.secureDataInternal
        standIn.fido.realms[USER] = listOf("realm-1", "realm-2")
        assertEquals(FidoResult.Success, authenticate())
        assertEquals(USER, secure.oauth2Session?.userIdPseudonym)
        // Success replaces the at-0 token stored by signIn, and the accessToken accessor matches
        // the session.
        assertNotEquals("at-0", secure.oauth2Session?.accessToken)
        assertEquals(secure.oauth2Session?.accessToken, secure.accessToken)
        assertEquals(listOf("realm-1", "realm-2"), secure.realmIds)

        standIn.fido.accessDenied[USER] = "AD-7"
        // Only the message prefix, the access-denied text, is checked.
        assertTrue(failure().let { it is AccessDeniedException && it.message!!.startsWith(activity.getString(R.string.intuit_identity_access_denied)) })
        standIn.fido.accessDenied.clear()

        standIn.fido.lockedUntil[USER] = "2030-01-01T00:00Z"
        // The lock time from the service is formatted into the message.
        assertEquals(activity.getString(R.string.intuit_identity_digital_identity_locked, "2030-01-01T00:00Z"),
            failure().also { assertTrue(it is DigitalIdentityLockedException) }.message)
        standIn.fido.lockedUntil.clear()

        standIn.fido.unauthorizedAccountAccess += USER
        assertEquals(activity.getString(R.string.intuit_identity_unauthorized_account_access),
            failure().also { assertTrue(it is IntuitIdentityException) }.message)
        // Unauthorized account access also clears the stored realm ids.
        assertEquals(emptyList<String>(), secure.realmIds)
        standIn.fido.unauthorizedAccountAccess.clear()

        standIn.fido.somethingElseRequired += USER
        // Any other required step is reported with the generic access-denied text.
        assertEquals(activity.getString(R.string.intuit_identity_access_denied), failure().message)
        standIn.fido.somethingElseRequired.clear()

        // With a zero lifetime, the verifier token has expired by the time it is used, and the
        // client is left holding none.
        standIn.fido.verifierTokenLifetimeMillis = 0
        assertEquals(activity.getString(R.string.intuit_identity_verifier_token_expired), failure().message)
        assertEquals(null, client.verifierToken)

        // With the ReReg testing remediation, authenticate fails with the remediation exception
        // for the biometric authenticator.
        client.configuration.testingConfiguration.fidoTestRemediation = ReReg
        assertEquals(FidoAuthenticatorType.BIOMETRIC, (failure() as RecentUafCredentialRemediationException).authenticatorType)
    }

    /**
     * Reads whichever dialog was shown last, so if showFidoErrorDialog showed nothing, the
     * previous dialog's text would be returned.
     */
    private fun dialogFor(error: Throwable): Pair<CharSequence?, CharSequence?> {
        DialogWrapper(activity).showFidoErrorDialog(error)
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).run { title to message }
    }

    @Test
    fun errorDialog_titleAndMessagePerServerErrorAndRemediation() {
        val s = { id: Int -> activity.getString(id) }
        // Every server-error case below uses the default error title.
        val defaultError = s(R.string.intuit_identity_default_error)
        assertEquals(defaultError to s(R.string.intuit_identity_fido_challenge_token_invalid_error),
            dialogFor(IUSServiceException(IdentityServerErrorType.CHALLENGE_TOKEN_EXPIRED, "x")))
        assertEquals(defaultError to s(R.string.intuit_identity_fido_policy_not_found_error),
            dialogFor(IUSServiceException(IdentityServerErrorType.POLICY_NOT_FOUND, "x")))
        // Only registration-not-found appends the exception's message after a space; the other
        // types ignore their "x".
        assertEquals(defaultError to s(R.string.intuit_identity_fido_default_error) + " No registration",
            dialogFor(IUSServiceException(IdentityServerErrorType.REGISTRATION_NOT_FOUND, "No registration")))
        assertEquals(defaultError to s(R.string.intuit_identity_fido_internal_server_error),
            dialogFor(IUSServiceException(IdentityServerErrorType.INTERNAL_SERVER_ERROR, "x")))
        // With no error type, the message is the exception's own text.
        assertEquals(defaultError to "HTTP 418", dialogFor(IUSServiceException(null, "HTTP 418")))

        // The remediation names the authenticator: the device's biometric, the screen lock, or neither.
        val signInFailure = s(R.string.intuit_identity_sign_in_failure)
        // The format string takes the authenticator label twice.
        val remediation = { label: Int -> s(R.string.intuit_identity_fido_remediation_digital_identity_has_recent_uaf_credential).format(s(label), s(label)) }
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        assertEquals(signInFailure to remediation(R.string.intuit_identity_fingerprint),
            dialogFor(RecentUafCredentialRemediationException(FidoAuthenticatorType.BIOMETRIC)))
        // Fingerprint is turned off before face is turned on, so only the face feature is present
        // for the next check.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false)
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_FACE, true)
        assertEquals(signInFailure to remediation(R.string.intuit_identity_face_unlock),
            dialogFor(RecentUafCredentialRemediationException(FidoAuthenticatorType.BIOMETRIC)))
        assertEquals(signInFailure to remediation(R.string.intuit_identity_screen_lock),
            dialogFor(RecentUafCredentialRemediationException(FidoAuthenticatorType.SCREEN_LOCK)))
        // With no authenticator type, the message is a plain request to sign in again.
        assertEquals(signInFailure to s(R.string.intuit_identity_security_purposes_please_sign_in_again),
            dialogFor(RecentUafCredentialRemediationException(null)))
    }
}

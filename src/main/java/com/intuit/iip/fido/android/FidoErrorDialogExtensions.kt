/*
 * Turns a failure from FIDO sign-in into an alert shown through a DialogWrapper. The throwable's
 * type, and for server errors its error type, picks the title and message. Anything unmatched
 * falls back to a generic title with the throwable's own localized message. Optional negative,
 * positive and dismiss buttons are then attached from the caller's callbacks, and the dialog is
 * created and shown. A private helper computes a Base64 hash of the app's first signing signature
 * and returns null on any failure.
 */
package com.intuit.iip.fido.android

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.util.Base64
import com.intuit.identity.http.remediation.handlers.RecentUafCredentialRemediationException
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.util.AppSignatureHelper
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.android.auth.AuthenticateNoMatchException
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.biometric.BiometricType
import com.intuit.spc.authorization.biometric.BiometricUtils
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException.IdentityServerErrorType
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import java.security.MessageDigest

fun DialogWrapper.showFidoErrorDialog(
    throwable: Throwable,
    onDismiss: (() -> Unit)? = null,
    dismissButtonLabel: String = context.getString(android.R.string.ok),
    onNegative: (() -> Unit)? = null,
    negativeButtonLabel: String? = null,
    onPositive: (() -> Unit)? = null,
    positiveButtonLabel: String? = null
) {
    // Each branch yields a builder or null. Null comes from an unlisted server error type or an
    // unmatched throwable, and it falls through to the default builder after the elvis operator,
    // so builder is never null below.
    val builder = when (throwable) {
        is AuthenticateNoMatchException -> getDialogBuilder(
            title = context.getString(R.string.intuit_identity_sign_in_failure),
            message = context.getString(R.string.intuit_identity_fido_change_to_your_account)
        )
        is IUSServiceException -> {
            when (throwable.errorType) {
                IdentityServerErrorType.CHALLENGE_TOKEN_INVALID,
                IdentityServerErrorType.CHALLENGE_TOKEN_EXPIRED -> getDialogBuilder(
                    title = context.getString(R.string.intuit_identity_default_error),
                    message = context.getString(R.string.intuit_identity_fido_challenge_token_invalid_error)
                )
                IdentityServerErrorType.POLICY_NOT_FOUND -> getDialogBuilder(
                    title = context.getString(R.string.intuit_identity_default_error),
                    message = context.getString(R.string.intuit_identity_fido_policy_not_found_error)
                )
                // These server errors share the generic FIDO message, with the exception's
                // localized message appended after a single space when it is present; a null
                // message appends nothing.
                IdentityServerErrorType.INVALID_NNL_REQUEST,
                IdentityServerErrorType.MALFORMED_NNL_REQUEST,
                IdentityServerErrorType.REGISTRATION_NOT_FOUND,
                IdentityServerErrorType.INVALID_UAF_REQUEST,
                IdentityServerErrorType.MALFORMED_UAF_REQUEST,
                IdentityServerErrorType.FAILED_OOB_REQUEST,
                IdentityServerErrorType.CANCELLED_OOB_REQUEST,
                IdentityServerErrorType.FAILED_CANCELLED_OOB_REQUEST,
                IdentityServerErrorType.USER_NOT_FOUND,
                IdentityServerErrorType.MAX_LIMIT_EXCEEDED,
                IdentityServerErrorType.SERVICE_UNAVAILABLE -> getDialogBuilder(
                    title = context.getString(R.string.intuit_identity_default_error),
                    message = context.getString(R.string.intuit_identity_fido_default_error)
                            + (throwable.localizedMessage?.run { " $this" } ?: ""))
                IdentityServerErrorType.INTERNAL_SERVER_ERROR -> getDialogBuilder(
                    title = context.getString(R.string.intuit_identity_default_error),
                    message = context.getString(R.string.intuit_identity_fido_internal_server_error))
                else -> null
            }
        }
        is RecentUafCredentialRemediationException -> {
            // The device's default biometric type picks the label substituted into the remediation
            // message. This when is used as an expression, so it must cover FINGERPRINT, FACE and
            // UNKNOWN exhaustively.
            val defaultBiometricType = BiometricUtils.getDefaultBiometricType(context)

            val biometricString = when (defaultBiometricType) {
                BiometricType.FINGERPRINT -> R.string.intuit_identity_fingerprint
                BiometricType.FACE -> R.string.intuit_identity_face_unlock
                BiometricType.UNKNOWN -> R.string.intuit_identity_biometric_unlock
            }

            val message = when (throwable.authenticatorType) {
                FidoAuthenticatorType.BIOMETRIC -> {
                    // Biometric and screen-lock authenticators share one format string, with the
                    // chosen label passed twice as its format arguments. Any other authenticator
                    // type gets a plain sign-in-again message instead.
                    context.getString(R.string.intuit_identity_fido_remediation_digital_identity_has_recent_uaf_credential, context.getString(biometricString), context.getString(biometricString))
                }
                FidoAuthenticatorType.SCREEN_LOCK ->  {
                    context.getString(
                        R.string.intuit_identity_fido_remediation_digital_identity_has_recent_uaf_credential,
                        context.getString(R.string.intuit_identity_screen_lock),
                        context.getString(R.string.intuit_identity_screen_lock)
                    )
                }
                else -> {
                    context.getString(R.string.intuit_identity_security_purposes_please_sign_in_again)
                }
            }

            getDialogBuilder(
                title = context.getString(R.string.intuit_identity_sign_in_failure),
                message =  message
            )
        }
        else -> null
    } ?: getDialogBuilder(
        title = context.getString(R.string.intuit_identity_default_error),
        message = throwable.localizedMessage
    )

    // A negative button is added only when both its label and its callback are given; either one
    // alone is ignored, and the same holds for the positive button.
    if (negativeButtonLabel != null && onNegative != null) {
        builder.setNegativeButton(negativeButtonLabel) { _, _ -> onNegative() }
    }

    if (positiveButtonLabel != null && onPositive != null) {
        builder.setPositiveButton(positiveButtonLabel) { _, _ -> onPositive() }
    }

    // The dismiss button and the dismiss listener are attached only when onDismiss is supplied.
    // The dismiss button takes the positive slot, or the neutral one when a positive button is set.
    if (onDismiss != null) {
        val dismissButton = DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
        if (positiveButtonLabel != null && onPositive != null) builder.setNeutralButton(dismissButtonLabel, dismissButton)
        else builder.setPositiveButton(dismissButtonLabel, dismissButton)
        // The listener is set on the dialog, not on the button, so onDismiss follows whatever
        // dismisses the dialog rather than only a tap on this button.
        builder.setOnDismissListener { onDismiss() }
    }

    builder.create().show()
}

@SuppressLint("PackageManagerGetSignatures")
@Suppress("DEPRECATION")
private fun getKeyHash(context: Context): String? {
    return try {
        val packageName = context.applicationContext.packageName
        val packageManager = context.packageManager
        // Only the first signature is hashed; when there are none, the function returns null
        // before any digest is made.
        val signature = AppSignatureHelper.getSignatures(packageManager, packageName).firstOrNull() ?: return null
        // The name "SHA" resolves to SHA-1, whose 20-byte digest Base64-encodes to 28 characters
        // ending in one '=' pad. Base64.DEFAULT then appends a newline after them.
        val messageDigest = MessageDigest.getInstance("SHA")
        messageDigest.update(signature.toByteArray())
        // Drop the trailing two characters of the Base64 output
        String(Base64.encode(messageDigest.digest(), Base64.DEFAULT)).dropLast(2)
    } catch (e: Exception) {
        // Any exception while reading signatures or digesting, such as an unknown package or a
        // missing algorithm, is swallowed and reported as null.
        null
    }
}

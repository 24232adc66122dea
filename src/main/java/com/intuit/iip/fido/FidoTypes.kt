package com.intuit.iip.fido

import android.app.Activity

/** Authenticators a FIDO registration can use; each maps to its UAF policy at the identity service. */
enum class FidoAuthenticatorType(private val nnlPolicy: String) {
    BIOMETRIC("FIDO_BIOMETRIC"),
    SCREEN_LOCK("FIDO_SCREEN_LOCK"),
    ;

    fun getNnlPolicy(): String = nnlPolicy

    companion object {
        fun fromNnlPolicy(policy: String?): FidoAuthenticatorType? = entries.firstOrNull { it.nnlPolicy == policy }
    }
}

/** Outcome of a FIDO operation. */
sealed class FidoResult {
    data object Success : FidoResult()
    data class Failure(val throwable: Throwable) : FidoResult()
    data object Cancel : FidoResult()
}

/** Told when the authenticator's prompt shows and when it closes. */
interface IFidoPromptListener {
    fun promptShown()
    fun promptDismissed()
}

/** FIDO operations of the app's user on this device. */
interface IFidoClient {
    /** Signs the registered user of [authenticatorType] in through the identity service. */
    suspend fun authenticate(
        authenticatorType: FidoAuthenticatorType,
        promptListener: IFidoPromptListener,
        activityProvider: () -> Activity,
    ): FidoResult

    /** Registers the signed-in user for [authenticatorType] at the identity service and on the device. */
    suspend fun register(
        authenticatorType: FidoAuthenticatorType,
        promptListener: IFidoPromptListener,
        activityProvider: () -> Activity,
    ): FidoResult

    /** Verifies the device's user with [authenticatorType] locally, without the identity service. */
    suspend fun verifyUserLocally(
        authenticatorType: FidoAuthenticatorType,
        promptListener: IFidoPromptListener,
        activityProvider: () -> Activity,
    ): FidoResult

    /** Removes the registration of [authenticatorType] at the identity service and on the device. */
    suspend fun deregister(authenticatorType: FidoAuthenticatorType): FidoResult
}

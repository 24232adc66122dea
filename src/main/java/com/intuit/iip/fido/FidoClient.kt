/*
 * Runs FIDO registration, authentication, local verification and deregistration for one
 * IdentityClient, and remembers which user registered each authenticator type on this device.
 * Records live in private SharedPreferences under the type's name, and a record counts only while
 * the device authenticator still holds a key for that type. The device authenticator does the UAF
 * work through transaction objects that talk to the identity service. Every public operation is
 * wrapped by result, which turns the outcome into a FidoResult and lets coroutine cancellation
 * through. A single instance is shared and is replaced when of is called with a different
 * IdentityClient.
 */
package com.intuit.iip.fido

import android.app.Activity
import android.content.Context
import com.intuit.identity.IdentityClient
import com.intuit.identity.IntuitIdentityException
import com.intuit.iip.fido.android.auth.AuthenticateNoMatchException
import com.intuit.iip.fido.nnl.device.DeviceAuthenticator
import com.intuit.iip.fido.nnl.device.UafException
import com.intuit.iip.fido.nnl.transaction.IntuitNnlAuthTransaction
import com.intuit.iip.fido.nnl.transaction.IntuitNnlRegTransaction
import kotlinx.coroutines.CancellationException
import org.json.JSONObject

/**
 * The app's FIDO client: keeps which user registered each authenticator type on this device and
 * runs the device authenticator through init/finish exchanges with the identity service.
 */
class FidoClient private constructor(private val identityClient: IdentityClient) : IFidoClient {
    /**
     * Each value is a JSON object {"user": pseudonym, "realm": realm or ""}, keyed by
     * FidoAuthenticatorType.name.
     */
    private val registrations = identityClient.context.getSharedPreferences("intuit_identity_fido_registrations", Context.MODE_PRIVATE)
    private val device = DeviceAuthenticator(identityClient.context)
    /**
     * The client id is the app token value, read on every use.
     */
    private val clientId get() = identityClient.configuration.appToken.value

    private class Registration(val userIdPseudonym: String, val realmId: String?)

    /**
     * A stored record whose device key is gone counts as no registration, and an empty stored
     * realm is read back as null.
     */
    private fun registration(type: FidoAuthenticatorType) = registrations.getString(type.name, null)
        ?.let { JSONObject(it) }
        ?.takeIf { device.hasKey(type) }
        ?.let { Registration(it.getString("user"), it.optString("realm").takeIf { r -> r.isNotEmpty() }) }

    override suspend fun authenticate(authenticatorType: FidoAuthenticatorType, promptListener: IFidoPromptListener, activityProvider: () -> Activity) =
        result {
            // Without a usable registration, authentication fails with
            // AuthenticateNoMatchException, which result reports as a Failure.
            val reg = registration(authenticatorType) ?: throw AuthenticateNoMatchException()
            // The stored realm fills both realm arguments of the transaction, and the stored
            // pseudonym names the user.
            val transaction = IntuitNnlAuthTransaction(identityClient, clientId, reg.realmId, reg.realmId, authenticatorType, reg.userIdPseudonym)
            device.authenticate(authenticatorType, transaction, promptListener, activityProvider())
        }

    override suspend fun register(authenticatorType: FidoAuthenticatorType, promptListener: IFidoPromptListener, activityProvider: () -> Activity) =
        result {
            // Registration needs a signed-in session; its pseudonym becomes the registered user.
            val session = identityClient.authorizationClient.secureDataInternal.oauth2Session
                ?: throw IntuitIdentityException("FIDO registration needs a signed-in user")
            val transaction = IntuitNnlRegTransaction(identityClient, clientId, authenticatorType, session.userIdPseudonym)
            device.register(authenticatorType, transaction, promptListener, activityProvider())
            // The realm is the session's first principal account, or "" when there is none, which
            // registration() later reads back as null.
            val record = JSONObject().put("user", session.userIdPseudonym).put("realm", session.principalAccounts.firstOrNull() ?: "")
            // The record is written only after device.register returns, so a failed registration
            // leaves any earlier record for this type in place.
            registrations.edit().putString(authenticatorType.name, record.toString()).apply()
        }

    override suspend fun verifyUserLocally(authenticatorType: FidoAuthenticatorType, promptListener: IFidoPromptListener, activityProvider: () -> Activity) =
        result { device.verifyUser(promptListener, activityProvider()) }

    /**
     * The service is deregistered first, then the device, then the local record; a failure at any
     * step leaves the later steps undone.
     */
    override suspend fun deregister(authenticatorType: FidoAuthenticatorType) = result {
        val reg = registration(authenticatorType) ?: throw AuthenticateNoMatchException()
        // The service returns the UAF deregistration message that the device authenticator then
        // processes.
        val message = identityClient.fidoFeature.deregister(reg.userIdPseudonym, clientId, authenticatorType.getNnlPolicy())
        device.deregister(authenticatorType, message)
        registrations.edit().remove(authenticatorType.name).apply()
    }

    /** Success when [block] completes, Cancel when the user cancelled, else Failure. */
    private inline fun result(block: () -> Unit): FidoResult = try {
        block()
        FidoResult.Success
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not reported as a Failure.
        throw e
    } catch (e: UafException) {
        // A user cancellation maps to Cancel; any other UAF status becomes a Failure with a fresh
        // AuthenticateNoMatchException, so the UAF details are not passed on.
        if (e.status == UafException.Status.USER_CANCELLED) FidoResult.Cancel else FidoResult.Failure(AuthenticateNoMatchException())
    } catch (e: Exception) {
        // Any other exception, including the service's and the remediation exceptions, is passed
        // on inside the Failure.
        FidoResult.Failure(e)
    }

    companion object {
        /**
         * Volatile so every thread sees the most recently created instance.
         */
        @Volatile
        private var instance: FidoClient? = null

        /** The app-wide FIDO client of [identityClient]. */
        fun of(identityClient: IdentityClient): FidoClient =
            instance?.takeIf { it.identityClient === identityClient } ?: FidoClient(identityClient).also { instance = it }
    }
}

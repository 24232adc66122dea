/*
 * Sends one FIDO registration through the identity service's init and finish calls. Both calls
 * pass the same pseudonym, client id and policy, and they differ only in the message; for example,
 * BIOMETRIC sends the policy "FIDO_BIOMETRIC".
 */
package com.intuit.iip.fido.nnl.transaction

import com.intuit.identity.IdentityClient
import com.intuit.iip.fido.FidoAuthenticatorType

/** Runs FIDO registration of [userIdPseudonym] through the init/finish exchange. */
class IntuitNnlRegTransaction(
    private val identityClient: IdentityClient,
    private val clientId: String,
    private val fidoAuthenticatorType: FidoAuthenticatorType,
    private val userIdPseudonym: String
) : INnlInitFinishTransaction {

    override suspend fun init(message: String): String =
        identityClient.fidoFeature.regInit(userIdPseudonym, clientId, fidoAuthenticatorType.getNnlPolicy(), message)

    override suspend fun finish(message: String): String =
        identityClient.fidoFeature.regFinish(userIdPseudonym, clientId, fidoAuthenticatorType.getNnlPolicy(), message)
}

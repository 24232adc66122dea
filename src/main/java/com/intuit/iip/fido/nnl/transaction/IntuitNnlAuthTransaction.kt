/*
 * Performs FIDO authentication as the init/finish exchange of INnlInitFinishTransaction. Both
 * steps send the caller's message to the FIDO feature with the same user pseudonym, client id and
 * the NNL policy derived from the authenticator type. init returns the server's reply unchanged.
 * finish exchanges the code or token returned by authFinish for a sign-in, stores the tokens and
 * OAuth2 session when nothing else is required, and then returns the server's message. The
 * remaining recognised sign-in results become thrown exceptions, so the caller receives a message
 * only when no failure branch was taken.
 */
package com.intuit.iip.fido.nnl.transaction

import com.intuit.identity.IdentityClient
import com.intuit.identity.IntuitIdentityException
import com.intuit.identity.Logger
import com.intuit.identity.feature.sio.exception.AccessDeniedException
import com.intuit.identity.feature.sio.exception.DigitalIdentityLockedException
import com.intuit.identity.feature.sio.http.graphql.models.SignInWithVerifierTokenRequest.SignInWithVerifierTokenResult
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.security.saveRealmIds

class IntuitNnlAuthTransaction(
    private val identityClient: IdentityClient,
    private val clientId: String,
    private val realmId: String?,
    private val userContextRealmId: String?,
    private val fidoAuthenticatorType: FidoAuthenticatorType,
    private val userIdPseudonym: String
) : INnlInitFinishTransaction {

    override suspend fun init(message: String): String {
        return identityClient.fidoFeature.authInit(
            userIdPseudoNym = userIdPseudonym,
            clientId = clientId,
            nnlPolicy = fidoAuthenticatorType.getNnlPolicy(),
            message = message
        )
    }

    override suspend fun finish(message: String): String {
        return finishAuthV2(message = message)
    }

    /**
     * A null codeOrToken fails with a NullPointerException before any sign-in is attempted.
     */
    private suspend fun finishAuthV2(message: String): String {
        Logger.getInstance().logDebug("finishAuthV2")

        val authClient = identityClient.authorizationClient
        val finishAuthResult = identityClient.fidoFeature.authFinish(
            userIdPseudoNym = userIdPseudonym,
            clientId = clientId,
            nnlPolicy = fidoAuthenticatorType.getNnlPolicy(),
            message = message
        )

        val signInWithVerifierTokenResult = identityClient.signInWithVerifierToken(
            finishAuthResult.codeOrToken!!
        )
        // The verifier token is cleared before the result is inspected, so it is already null when
        // any of the branches below throws.
        identityClient.verifierToken = null

        // On success the tokens are stored, the session is written inside a secure-data
        // transaction, and the realm ids are saved from the session's principal accounts.
        if (signInWithVerifierTokenResult is SignInWithVerifierTokenResult.SignInWithVerifierTokenNothingElseRequired) {
            authClient.storeAccessAndRefreshTokensInternal(signInWithVerifierTokenResult, false)
            authClient.secureDataInternal.transactionAsync {
                it.setOAuth2Session(signInWithVerifierTokenResult.oauth2Session)
            }
            authClient.secureDataInternal.saveRealmIds(signInWithVerifierTokenResult.oauth2Session.principalAccounts)
        } else if (signInWithVerifierTokenResult is SignInWithVerifierTokenResult.SignInWithVerifierTokenSomethingElseRequired) {
            Logger.getInstance().logInfo("SignInWithVerifierTokenSomethingElseRequired")
            Logger.getInstance().logInfo(finishAuthResult.message)

            // A further step being required is reported as a generic access-denied error rather
            // than carried out here.
            val exception = IntuitIdentityException(
                message = identityClient.context.resources.getString(R.string.intuit_identity_access_denied)
            )
            Logger.getInstance().log(exception)

            throw exception
        } else if (signInWithVerifierTokenResult is SignInWithVerifierTokenResult.SignInWithVerifierTokenAccessDenied) {
            Logger.getInstance().logInfo("SignInWithVerifierTokenAccessDenied")
            Logger.getInstance().logInfo(finishAuthResult.message)

            // The exception carries the server's code from the access-denied result.
            val exception = AccessDeniedException(identityClient.context, signInWithVerifierTokenResult.code)
            Logger.getInstance().log(exception)
            throw exception
        } else if (signInWithVerifierTokenResult is SignInWithVerifierTokenResult.SignInWithVerifierTokenDigitalIdentityLocked) {
            Logger.getInstance().logInfo("SignInWithVerifierTokenDigitalIdentityLocked")
            Logger.getInstance().logInfo(finishAuthResult.message)
            // The lockout end time from the result is passed into the exception.
            val exception = DigitalIdentityLockedException(
                signInWithVerifierTokenResult.lockedUntil,
                identityClient.context
            )
            Logger.getInstance().log(exception)
            throw exception
        } else if (signInWithVerifierTokenResult is SignInWithVerifierTokenResult.SignInWithVerifierTokenUnauthorizedAccountAccess) {
            // Stored realm data is deleted before the unauthorized-access error is thrown; unlike
            // the branches above, nothing is logged.
            identityClient.authorizationClient.httpClientInternal.authProvider.deleteRealmData()
            throw IntuitIdentityException(
                message = identityClient.context.getString(R.string.intuit_identity_unauthorized_account_access)
            )
        } else if (signInWithVerifierTokenResult is SignInWithVerifierTokenResult.SignInWithVerifierTokenExpiredVerifierToken) {
            throw IntuitIdentityException(
                message = identityClient.context.getString(R.string.intuit_identity_verifier_token_expired)
            )
        }
        // A result type that matches none of the branches also reaches this point, so the message
        // is returned without any tokens being stored.
        return finishAuthResult.message
    }
}

package com.intuit.identity

import com.intuit.identity.feature.sio.http.graphql.models.SignInWithVerifierTokenRequest.SignInWithVerifierTokenResult
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.HttpClientInternal
import com.intuit.spc.authorization.handshake.internal.security.SecureData

/** Keeps the tokens, OAuth2 session and realm ids of one client. */
class AuthorizationClient internal constructor(private val identityClient: IdentityClient) {
    val offeringId: String get() = identityClient.configuration.assetAlias.value

    val secureDataInternal = SecureData(
        identityClient.context,
        "intuit_identity_secure_data_${identityClient.configuration.appToken.value}",
    ) { identityClient.sessionChanged() }

    val httpClientInternal = HttpClientInternal(AuthProvider(secureDataInternal))

    val authorizationState: AuthorizationState
        get() = if (secureDataInternal.oauth2Session != null) AuthorizationState.SignedIn else AuthorizationState.SignedOut

    /**
     * Stores the result's access and refresh tokens. With [keepExistingRefreshToken] a result
     * without a refresh token leaves the stored one in place.
     */
    suspend fun storeAccessAndRefreshTokensInternal(
        result: SignInWithVerifierTokenResult.SignInWithVerifierTokenNothingElseRequired,
        keepExistingRefreshToken: Boolean,
    ) {
        val session = result.oauth2Session
        secureDataInternal.transactionAsync { tx ->
            tx.setAccessToken(session.accessToken)
            if (session.refreshToken != null || !keepExistingRefreshToken) tx.setRefreshToken(session.refreshToken)
        }
    }
}

package com.intuit.identity.feature.sio.http.graphql.models

import com.intuit.identity.internal.OAuth2Session

/** Exchange of a verifier token (from a FIDO authentication) for a session. */
class SignInWithVerifierTokenRequest {

    /** The identity service's answers to the exchange. */
    sealed class SignInWithVerifierTokenResult {
        class SignInWithVerifierTokenNothingElseRequired(val oauth2Session: OAuth2Session) : SignInWithVerifierTokenResult()
        data object SignInWithVerifierTokenSomethingElseRequired : SignInWithVerifierTokenResult()
        class SignInWithVerifierTokenAccessDenied(val code: String) : SignInWithVerifierTokenResult()
        class SignInWithVerifierTokenDigitalIdentityLocked(val lockedUntil: String) : SignInWithVerifierTokenResult()
        data object SignInWithVerifierTokenUnauthorizedAccountAccess : SignInWithVerifierTokenResult()
        data object SignInWithVerifierTokenExpiredVerifierToken : SignInWithVerifierTokenResult()
    }
}

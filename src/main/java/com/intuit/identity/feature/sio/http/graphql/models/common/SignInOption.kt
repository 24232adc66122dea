package com.intuit.identity.feature.sio.http.graphql.models.common

/** Ways a user can sign in, as the identity service lists them. */
class SignInOption {
    /** A digital identity the entered username or contact may belong to. */
    data class SignInDigitalIdentityCandidate(
        val pseudonymId: String? = null,
        val username: String? = null,
        val maskedEmail: String? = null,
        val maskedPhone: String? = null,
    )
}

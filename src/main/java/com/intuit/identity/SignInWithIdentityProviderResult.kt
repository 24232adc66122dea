package com.intuit.identity

/**
 * The result of sign-in with identity provider token.
 */
sealed interface SignInWithIdentityProviderResult {
    /**
     * Indicates a successful account creation/sign-in.
     *
     * @param user The user after successful sign-in.
     */
    data class Success(val user: IdentityUser) : SignInWithIdentityProviderResult

    /**
     * Indicates that the user needs to go through the sign-in with UI.
     *
     * @param intuitIdToken An intuit_id token for continuing the sign-in.
     */
    data class RequireUI (val intuitIdToken: String) : SignInWithIdentityProviderResult

    /**
     * Indicates that the user should go through the sign-in with web UI.
     */
    object RequireWebUI : SignInWithIdentityProviderResult
}

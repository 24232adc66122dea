package com.intuit.identity

/**
 * Context for the external sign-in origin.
 */
sealed interface SignInWithIdentityProviderContext {

    /**
     * The sign-in request was initiated by the app.
     */
    object AppInitiated : SignInWithIdentityProviderContext

    /**
     * The sign-in request was initiated by the user.
     */
    object UserInitiated : SignInWithIdentityProviderContext
}

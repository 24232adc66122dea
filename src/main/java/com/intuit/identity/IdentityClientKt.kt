package com.intuit.identity

import com.intuit.identity.internal.IdentityLibrary

/**
 * Creates a new client from the configuration. getIdentityClient returns the one held for an app
 * token.
 */
@Throws(IllegalStateException::class, IntuitIdentityWrappedException::class)
fun IdentityClient(configuration: IdentityConfiguration): IdentityClient =
        IdentityLibrary.createIdentityClient(configuration)

@Throws(IllegalStateException::class)
fun getIdentityClient(appToken: AppToken): IdentityClient =
        IdentityLibrary.getAppTokenDependencies(appToken).identityClient

package com.intuit.identity

/**
 * Supplied through CreditKarmaV2. It provides the partner token and receives Intuit's.
 */
interface IdentityProviderDelegate {
    /**
     * Returns a partner id token to use for signing in.
     */
    suspend fun getPartnerIdToken(): String

    /**
     * Called with the Intuit id token of the authenticated user.
     *
     * *Note:* The token can be `null`.
     */
    suspend fun onIntuitIdTokenUpdated(intuitIdToken: String?)
}

/*
 * Lists the supported external identity providers and maps each one to the partner id string sent
 * for it. Only CreditKarmaV2 carries a delegate.
 */
package com.intuit.identity

sealed class IdentityProvider {
    object Google : IdentityProvider()
    object IntuitWorkforce : IdentityProvider()
    object CreditKarma : IdentityProvider()
    data class CreditKarmaV2(internal val delegate: IdentityProviderDelegate) : IdentityProvider()

    /**
     * Both Credit Karma variants share one id, and the when covers every sealed subclass, so a new
     * provider fails to compile until it gets an id.
     */
    internal val partnerId
        get() =
                when (this) {
                    is Google -> "google"
                    is IntuitWorkforce -> "eiam_hire"
                    is CreditKarma, is CreditKarmaV2 -> "creditkarma"
                }
}

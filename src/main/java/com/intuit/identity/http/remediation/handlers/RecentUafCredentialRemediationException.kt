package com.intuit.identity.http.remediation.handlers

import com.intuit.iip.fido.FidoAuthenticatorType

/**
 * The identity service asks for remediation "digital-identity-has-recent-uaf-credential": the
 * digital identity got a new FIDO credential recently, so this sign-in with [authenticatorType]
 * is refused for security purposes.
 */
class RecentUafCredentialRemediationException(val authenticatorType: FidoAuthenticatorType?) :
    Exception("Remediation required: $REMEDIATION_ID") {
    companion object {
        const val REMEDIATION_ID = "digital-identity-has-recent-uaf-credential"
    }
}

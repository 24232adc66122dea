package com.intuit.authz

/** What a step-up authorizes; each policy is guarded by a fresh verification of the user. */
enum class StepUpAuthorizationPolicy {
    FidoRegistration,
}

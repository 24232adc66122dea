package com.intuit.spc.authorization.handshake.internal.http

/** Risk profiling of the device: this app runs no profiling session, so no session id is ever retrieved. */
class RiskProfiler {
    fun isLastProfileSuccessful(): Boolean = false
}

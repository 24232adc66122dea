package com.intuit.spc.authorization.handshake.internal.http

/** Remembers whether the last risk-profiling run got a session id (false until one did). */
class RiskProfiler {
    @Volatile private var lastSessionId: String? = null

    fun profileCompleted(sessionId: String?) {
        lastSessionId = sessionId
    }

    fun isLastProfileSuccessful(): Boolean = lastSessionId != null
}

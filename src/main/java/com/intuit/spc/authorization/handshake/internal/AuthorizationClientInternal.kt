package com.intuit.spc.authorization.handshake.internal

object AuthorizationClientInternal {
    /** How long the app may stay in the background before it locks. */
    enum class LockDuration { Immediately, OneMinute, FiveMinutes, FifteenMinutes, Never }
}

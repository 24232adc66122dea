package com.intuit.identity.telemetry.logging

import com.intuit.identity.Logger

/** Writes to the identity [Logger] under its own tag. */
class TaggedIdentityLogger(private val tag: String) {
    fun i(message: String) = Logger.log(tag, Logger.LogLevel.INFO, message)
}

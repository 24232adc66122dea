package com.intuit.spc.authorization.handshake.internal.flightrecorder

/** Keeps the last [CAPACITY] log messages (with level) for diagnostics. */
object FlightRecorder {
    private const val CAPACITY = 200
    private val messages = ArrayDeque<String>()

    @Synchronized
    fun recordLogMessage(level: String, message: String) {
        if (messages.size == CAPACITY) messages.removeFirst()
        messages.addLast("$level: $message")
    }
}

package com.intuit.uxfabric.utils

import android.util.Log

/**
 * The shell's own console logging, filtered by the AppConfig's log level.
 */
object Logger {
    @Volatile
    private var logLevel = LogLevel.WARN

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun logInfo(tag: String, message: String) {
        if (logLevel <= LogLevel.INFO) Log.i(tag, message)
    }

    fun logError(tag: String, message: String) {
        if (logLevel <= LogLevel.ERROR) Log.e(tag, message)
    }
}

/*
 * Routes the SDK's log calls through one level-checked path. Every message is first stored in the
 * FlightRecorder, and it is written via LogUtil and passed to the optional listener only when
 * logLevel admits it. The convenience methods fix the tag and level and hand off to log(logTag,
 * ...), while logMethod builds a message from the caller's name and its arguments and logs it at
 * INFO. The level, listener and tag live in this singleton object and are shared by all callers.
 */
package com.intuit.identity

import android.os.Debug
import com.intuit.spc.authorization.handshake.internal.LogUtil
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Provides logging capability for AuthorizationClient
 **/
object Logger {

    /**
     * Declaration order matters: isLoggable compares ordinals, so a configured level admits itself
     * and every level declared above it.
     */
    enum class LogLevel {
        /** Print out no logs **/
        NONE,
        /** Print out error logs **/
        ERROR,
        /** Print out warn logs and above **/
        WARN,
        /** Print out info logs and above **/
        INFO,
        /** Print out debug logs and above **/
        DEBUG,
        /** Print out verbose logs and above **/
        VERBOSE,
        /** Print out potentially senstive logs **/
        SENSITIVE
    }

    private var listener: Listener? = null

    private var LOG_TAG = "Authorization"

    /**
     * The default, NONE (ordinal 0), rejects every other level, so nothing reaches LogUtil through
     * the level check until a caller raises it. The FlightRecorder still records every message.
     */
    var logLevel: LogLevel = LogLevel.NONE

    /**
     * Backed by LogUtil.LOG rather than a field here, so setting it changes that shared flag.
     */
    var isLoggingEnabled: Boolean
        get() = LogUtil.LOG
        set(value) {
            LogUtil.LOG = value
        }

    /**
     * @return the single Logger instance
     **/
    @JvmStatic
    fun getInstance(): Logger {
        return this
    }

    fun log(ex: Throwable?) {
        // A null throwable is ignored; a non-null one is logged at ERROR with its stack trace.
        ex?.run { logError(this) }
    }

    fun logError(message: String) {
        log(LOG_TAG, LogLevel.ERROR, message)
    }

    fun logWarn(message: String) {
        log(LOG_TAG, LogLevel.WARN, message)
    }

    fun logInfo(message: String) {
        log(LOG_TAG, LogLevel.INFO, message)
    }

    fun logDebug(message: String) {
        log(LOG_TAG, LogLevel.DEBUG, message)
    }

    fun logVerbose(message: String) {
        log(LOG_TAG, LogLevel.VERBOSE, message)
    }

    fun logMethod(vararg objects: Any?) {
        if (!isLoggable(LogLevel.INFO)) {
            return
        }

        val message = with(StringBuilder()) {
            with (Thread.currentThread().stackTrace) {
                // Treats the frame at index 3 of the current thread's stack as the caller. A
                // constructor frame named <init> is shown as the simple class name followed by
                // <init>; for example, a.b.Foo becomes Foo<init>.
                if (size >= 4) {
                    with (get(3)) {
                        val name = methodName
                        val callMethod = if ("<init>".equals(name, ignoreCase = true)) {
                            className.substring(className.lastIndexOf(".") + 1) + name
                        } else {
                            name
                        }
                        append(callMethod)
                    }
                } else {
                    append("<Unknown method>")
                }
            }
            append(" -")

            // Arguments come in name/value pairs.
            var i = 0
            // objects holds name/value pairs, read two at a time, and each name is cast to String.
            // For example, passing ("id", 5) from a caller named load gives "load - id: '5'".
            while (i < objects.size) {
                append(" ${objects[i] as String}: '${objects[i+1]}'")
                i += 2
            }
            toString()
        }
        logInfo(message)
    }

    fun logSensitive(message: String) {
        log(LOG_TAG, LogLevel.SENSITIVE, message)
    }

    fun isLoggable(level: LogLevel): Boolean {
        // For example, with logLevel set to INFO (ordinal 3), WARN (2) is admitted but DEBUG (4)
        // is not.
        return logLevel.ordinal >= level.ordinal
    }

    private fun logError(error: Throwable) {
        log(LOG_TAG, LogLevel.ERROR, error.message, error)
    }

    fun log(logTag: String, logLevel: LogLevel, logMessage: String?, error: Throwable? = null) {
        val message = logMessage ?: "No message"
        // Recording happens before any level check, so the flight recorder gets every message.
        // When an error is given, its full stack trace is stored as a second entry.
        FlightRecorder.recordLogMessage(logLevel.name, message)

        try {
            error?.let {
                val sw = StringWriter()
                it.printStackTrace(PrintWriter(sw))
                FlightRecorder.recordLogMessage(logLevel.name, sw.toString())
            }

            // With a debugger attached, errors and warnings go to LogUtil.e and the listener even
            // when logLevel would reject them. If logLevel also admits them, they are emitted a
            // second time below.
            if (logLevel == LogLevel.ERROR || logLevel == LogLevel.WARN) {
                if (Debug.isDebuggerConnected()) {
                    LogUtil.e(logTag, message)
                    logListener(logLevel, message, error)
                }
            }

            if (!isLoggable(logLevel)) {
                return
            }

            when (logLevel) {
                LogLevel.ERROR -> {
                    LogUtil.e(logTag, message, error)
                    logListener(logLevel, message, error)
                }
                LogLevel.WARN -> {
                    LogUtil.w(logTag, message)
                    logListener(logLevel, message, error)
                }
                LogLevel.INFO -> {
                    LogUtil.i(logTag, message)
                    logListener(logLevel, message, error)
                }
                LogLevel.DEBUG -> {
                    LogUtil.d(logTag, message)
                    logListener(logLevel, message, error)
                }
                LogLevel.VERBOSE -> {
                    LogUtil.v(logTag, message)
                    logListener(logLevel, message, error)
                }
                LogLevel.SENSITIVE -> {
                    // Sensitive messages go out through the verbose channel.
                    LogUtil.v(logTag, message)
                    logListener(logLevel, message, error)
                }
                else -> {
                    // nothing
                }
            }
        } catch (e: Exception) {
            // A failure while logging is itself logged, and the listener still receives the
            // original message.
            LogUtil.e(logTag, e.message ?: "No message", e)
            logListener(logLevel, message, error)
        }
    }

    fun setListener(newListener: Listener) {
        listener = newListener
    }

    private fun logListener(logLevel: LogLevel, message: String?, error: Throwable?) {
        listener?.log(logLevel, message, error)
    }

    interface Listener {
        fun log(
            logLevel: LogLevel,
            message: String?,
            error: Throwable?
        )
    }
}

/*
 * Levels passed to log and logMultipleThrowables, fatal first, debug last.
 */
package com.intuit.uxfabric.logging.interfaces

enum class LogLevelType {
    fatal,
    error,
    warn,
    info,
    debug,
}

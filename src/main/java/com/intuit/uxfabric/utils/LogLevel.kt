package com.intuit.uxfabric.utils

/**
 * Lowest level the shell's own Logger writes, in increasing order.
 */
enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
}

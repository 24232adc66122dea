package com.intuit.uxfabric.logging.interfaces

/**
 * Who a log line comes from; it picks the log's destination aliases.
 */
enum class LogSource {
    APP,
    SHELL,
    WIDGET,
    LIBRARY,
}

package com.intuit.uxfabric.shared.interfaces.appshellerror

/**
 * An error of a shell module; code is one of AppShellErrorCodes.AppShellErrorCode's values.
 */
data class AppShellError(val module: String, val code: Int, val message: String)

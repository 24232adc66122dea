/*
 * Numeric codes carried by AppShellError; UnAuthorizedError, valued 401, is its only entry.
 */
package com.intuit.uxfabric.utils

object AppShellErrorCodes {
    enum class AppShellErrorCode(val value: Int) {
        UnAuthorizedError(401),
    }
}

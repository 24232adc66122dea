/*
 * A sealed result: Success carries the value, Failure an AppShellError, so callers branch with an
 * exhaustive when.
 */
package com.intuit.uxfabric.shared.interfaces.callbacks

import com.intuit.uxfabric.shared.interfaces.appshellerror.AppShellError

/**
 * Result of a suspending shell call.
 */
sealed class ICompletion<out T> {
    data class Success<out T>(val value: T) : ICompletion<T>()

    data class Failure(val error: AppShellError) : ICompletion<Nothing>()
}

package com.intuit.uxfabric.performance.interfaces

/**
 * Outcome of a customer interaction.
 */
enum class CIStatus {
    SUCCESS,
    FAILURE,
}

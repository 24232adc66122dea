/*
 * Sandbox environments; toEnvironment maps EnvironmentType's three values onto QA, E2E and PROD.
 */
package com.intuit.uxfabric.shared.interfaces.sandbox

enum class Environment {
    E2E,
    QA,
    DEV,
    PERF,
    PROD,
}

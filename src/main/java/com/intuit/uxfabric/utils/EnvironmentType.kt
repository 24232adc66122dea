package com.intuit.uxfabric.utils

import com.intuit.uxfabric.shared.interfaces.sandbox.Environment

/**
 * Server environment the app is configured for (AppConfig); its name keys the per-environment
 * entries of AppShellConfigCore.json.
 */
enum class EnvironmentType {
    QA,
    E2E,
    PROD,
}

/**
 * The sandbox Environment of an environment type.
 */
fun toEnvironment(environmentType: EnvironmentType): Environment? = when (environmentType) {
    EnvironmentType.QA -> Environment.QA
    EnvironmentType.E2E -> Environment.E2E
    EnvironmentType.PROD -> Environment.PROD
}

/*
 * Serializable holder for the app name used by remote configuration.
 */
package com.intuit.uxfabric.utils.config

import java.io.Serializable

data class RemoteConfigurationServiceConfig(val configAppName: String) : Serializable

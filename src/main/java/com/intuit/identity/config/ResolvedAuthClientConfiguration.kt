/*
 * Holds resolved client configuration as an immutable kotlinx.serialization data class of one
 * version number, one version string and nested settings objects.
 */
package com.intuit.identity.config

import kotlinx.serialization.Serializable

/**
 * Only capabilityStatusSet has a default, so decoding input that omits it still succeeds, while
 * any other missing field fails.
 */
@Serializable
data class ResolvedAuthClientConfiguration(
    val remoteConfigurationFileVersion: Int,
    val minimumRequiredLibraryVersion: String,
    val authMetrics: AuthMetricsConfiguration,
    val fido: FidoConfiguration,
    val privacyStatementAnnouncement: PrivacyStatementAnnouncementConfiguration,
    val quickbase: QuickbaseConfiguration,
    val capabilityStatusSet: CapabilityStatusSet = CapabilityStatusSet()
)

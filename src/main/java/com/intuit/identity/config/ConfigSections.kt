package com.intuit.identity.config

import kotlinx.serialization.Serializable

// Sections of the remote configuration (ResolvedAuthClientConfiguration); their content is not read here.

@Serializable
class AuthMetricsConfiguration

@Serializable
class FidoConfiguration

@Serializable
class PrivacyStatementAnnouncementConfiguration

@Serializable
class QuickbaseConfiguration

package com.intuit.spc.authorization.analytics

/** Attribute keys of metric events; [value] is the key sent. */
enum class MetricsAttributeName {
    INTERNAL_EVENT_TYPE,
    ERROR_DESCRIPTION,
    ERROR_DOMAIN,
    EVENT_CATEGORY,
    TIME_MEASUREMENT,
    APP_WAS_BACKGROUNDED,
    NETWORK_TYPE,
    RISK_PROFILER_SESSION_ID_RETRIEVAL_STATUS,
    SCREEN_ID,
    FIDO,
    EVENT_AUTH_STATE,
    FIDO_SUCCESS,
    PAUSED,
    TOP_ACTIVITY;

    val value: String get() = name.lowercase()
}

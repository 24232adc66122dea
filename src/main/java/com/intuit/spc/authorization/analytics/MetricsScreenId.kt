package com.intuit.spc.authorization.analytics

/** Screens that metrics events are reported from; [value] is the id sent with each event. */
enum class MetricsScreenId(val value: String) {
    SIGN_IN("sign_in"),
    APPLICATION_UNLOCK("application_unlock"),
    STEP_UP("step_up"),
}

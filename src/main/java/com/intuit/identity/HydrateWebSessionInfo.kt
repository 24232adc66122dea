/*
 * Holds a target URL paired with a realm id that may be null, compared by value.
 */
package com.intuit.identity

data class HydrateWebSessionInfo(val targetUrl: String, val realmId: String?)

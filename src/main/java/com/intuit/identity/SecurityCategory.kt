/*
 * Two session security levels, each pairing a target AAL number with its upper-cased name and a
 * remediation identifier chosen by matching on the constant.
 */
package com.intuit.identity

enum class SecurityCategory (internal val targetAal: Int) {
    Green (20),
    Orange (25);

    internal val text: String = name.uppercase()

    internal val remediationId: String
        get() {
            return when (this) {
                Green -> "irn:intuit::identity:remediation/session-can-access-green"
                Orange -> "irn:intuit::identity:remediation/session-can-access-orange"
            }
        }
}

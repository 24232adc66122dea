/*
 * Holds a serializable availability status for three verification channels; any channel missing
 * from decoded input defaults to available.
 */
package com.intuit.identity.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CapabilityStatusSet(
    val phoneVerificationViaTextMessage: AvailabilityStatus = AvailabilityStatus.Available,
    val phoneVerificationViaVoiceCall: AvailabilityStatus = AvailabilityStatus.Available,
    val emailVerification: AvailabilityStatus = AvailabilityStatus.Available,
) {
    @Serializable
    public enum class AvailabilityStatus {
        /**
         * The serial names set the lowercase strings used when encoding and decoding, so renaming
         * a constant does not change the serialized form.
         */
        @SerialName("available")
        Available,

        @SerialName("degraded")
        Degraded,

        @SerialName("unavailable")
        Unavailable,
    }
}

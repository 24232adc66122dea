/*
 * Email validity states, decoded from lowercase wire names such as "valid".
 */
package com.intuit.spc.authorization.handshake.internal.http.responses.validate

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EmailStatusType {
    @SerialName("valid") Valid,
    @SerialName("invalid") Invalid,
    @SerialName("suggested") Suggested,
}

/*
 * Carries an email validation outcome, a status type and an optional suggested address, as a
 * kotlinx.serialization model.
 */
package com.intuit.identity.feature.profilevalidation

import com.intuit.spc.authorization.handshake.internal.http.responses.validate.EmailStatusType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * suggestedEmail is read from and written to the serialized key "suggested", and may be null.
 */
@Serializable
public class ValidateEmailResult(
    public val statusType: EmailStatusType,
    @SerialName("suggested") public val suggestedEmail: String?
)

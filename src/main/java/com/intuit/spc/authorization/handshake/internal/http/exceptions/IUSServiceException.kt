package com.intuit.spc.authorization.handshake.internal.http.exceptions

import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException

/** An HTTP error answer of the identity service: [httpStatus], the service's error type and message. */
class IUSServiceException(
    val httpStatus: Int,
    errorType: IdentityServerErrorType?,
    message: String?,
) : IdentityServerException(message, errorType)

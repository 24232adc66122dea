package com.intuit.spc.authorization.handshake.internal.http.exceptions

import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException

/** An error answer of the identity service: the service's error type and message. */
class IUSServiceException(
    errorType: IdentityServerErrorType?,
    message: String?,
) : IdentityServerException(message, errorType)

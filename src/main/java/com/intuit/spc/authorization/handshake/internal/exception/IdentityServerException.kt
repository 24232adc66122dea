package com.intuit.spc.authorization.handshake.internal.exception

/** An error the identity service answered, with its [errorType] when the service named a known one. */
open class IdentityServerException(
    message: String?,
    val errorType: IdentityServerErrorType?,
) : Exception(message) {

    /** Error types of the identity service; the wire name is the constant's name. */
    enum class IdentityServerErrorType {
        CHALLENGE_TOKEN_INVALID,
        CHALLENGE_TOKEN_EXPIRED,
        POLICY_NOT_FOUND,
        INVALID_NNL_REQUEST,
        MALFORMED_NNL_REQUEST,
        REGISTRATION_NOT_FOUND,
        INVALID_UAF_REQUEST,
        MALFORMED_UAF_REQUEST,
        FAILED_OOB_REQUEST,
        CANCELLED_OOB_REQUEST,
        FAILED_CANCELLED_OOB_REQUEST,
        USER_NOT_FOUND,
        MAX_LIMIT_EXCEEDED,
        SERVICE_UNAVAILABLE,
        INTERNAL_SERVER_ERROR,
        ;

        companion object {
            fun fromName(name: String?): IdentityServerErrorType? = entries.firstOrNull { it.name == name }
        }
    }
}

package com.intuit.spc.authorization.handshake.internal.http

import com.intuit.spc.authorization.handshake.internal.security.SecureData

class HttpClientInternal(val authProvider: AuthProvider)

/** The realm (company) data the authorization of requests relies on. */
class AuthProvider(private val secureData: SecureData) {
    suspend fun deleteRealmData() = secureData.transactionAsync { it.setRealmIds(emptyList()) }
}

/*
 * Supplies a bearer header for app-level calls. getAccessToken returns the cached token while the
 * clock is before its expiry; otherwise it calls requestToken, which posts a client-credentials
 * form on the IO dispatcher, checks the JSON reply, and stores the token and its expiry. The mutex
 * makes concurrent callers wait for a single refresh instead of each sending a request.
 */
package com.intuit.identity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * App (not user) credentials: a client-credentials grant at the identity service's token endpoint,
 * the token kept until a minute before it expires.
 */
class ClientCredentialsProvider internal constructor(
    private val httpClient: OkHttpClient,
    private val tokenUrl: String,
    private val clientId: String,
) {
    private val mutex = Mutex()
    private var accessToken: String? = null
    private var expiresAtMillis = 0L

    suspend fun getAuthorizationHeaders(): Map<String, String> = mapOf("Authorization" to "Bearer ${getAccessToken()}")

    private suspend fun getAccessToken(): String = mutex.withLock {
        accessToken?.takeIf { System.currentTimeMillis() < expiresAtMillis } ?: requestToken()
    }

    private suspend fun requestToken(): String = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(tokenUrl)
            .post(FormBody.Builder().add("grant_type", "client_credentials").add("client_id", clientId).build())
            .build()
        httpClient.newCall(request).execute().use { response ->
            val body = runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrNull()
            // Throws on a non-2xx status, on a body that is not JSON, or on a body without
            // access_token. The cached fields stay as they were, so the next call tries again.
            if (!response.isSuccessful || body == null || !body.has("access_token")) {
                throw IntuitIdentityException(
                    message = "Client credentials request failed: HTTP ${response.code} ${body?.optString("error").orEmpty()}".trim()
                )
            }
            val expiresIn = body.optLong("expires_in", 0)
            body.getString("access_token").also {
                accessToken = it
                // Example: expires_in 3600 keeps the token for 3540 s. A missing expires_in, or
                // any value up to 60, gives an expiry of now, so the next call requests a new
                // token.
                expiresAtMillis = System.currentTimeMillis() + (expiresIn - 60).coerceAtLeast(0) * 1000
            }
        }
    }
}

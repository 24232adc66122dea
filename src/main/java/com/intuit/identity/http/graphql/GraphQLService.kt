/*
 * Sends GraphQL operations to one endpoint as a JSON body of query and variables, with a bearer
 * token from the accessToken lambda. It returns the answer's "data" object. Every failure shape
 * becomes an IntuitIdentityException. The blocking call runs on the IO dispatcher.
 */
package com.intuit.identity.http.graphql

import com.intuit.identity.IntuitIdentityException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Posts GraphQL operations to the identity service with the signed-in user's access token. */
class GraphQLService(
    private val httpClient: OkHttpClient,
    private val endpointUrl: String,
    private val accessToken: () -> String?,
) {
    /** Returns the answer's `data`; an HTTP error or GraphQL `errors` throws. */
    suspend fun execute(query: String, variables: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        // The token is read on every call, so a sign-out between calls takes effect; a null token
        // throws before any network request.
        val token = accessToken() ?: throw IntuitIdentityException(message = "No signed-in user")
        val request = Request.Builder().url(endpointUrl)
            .header("Authorization", "Bearer $token")
            .post(JSONObject().put("query", query).put("variables", variables).toString().toRequestBody(JSON))
            .build()
        // use closes the response whether the block returns data or throws.
        httpClient.newCall(request).execute().use { response ->
            val body = runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrNull()
            // Only the first GraphQL error's message is reported; the others are ignored.
            val error = body?.optJSONArray("errors")?.optJSONObject(0)?.optString("message")
            // Any one of four conditions fails the call. For example, a 200 answer with errors
            // [{"message":"x"}] throws "GraphQL request failed: HTTP 200 x", and trim drops the
            // trailing space when there is no error message.
            if (!response.isSuccessful || body == null || error != null || !body.has("data")) {
                throw IntuitIdentityException(message = "GraphQL request failed: HTTP ${response.code} ${error.orEmpty()}".trim())
            }
            body.getJSONObject("data")
        }
    }

    private companion object {
        /**
         * The media type is parsed once and reused for every request body.
         */
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

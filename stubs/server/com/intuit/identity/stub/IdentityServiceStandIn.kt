// Stands in for the identity service (sign-in service: client-credentials token endpoint, GraphQL web-session
// hydration; FIDO routes in FidoServiceStandIn) on okhttp's MockWebServer, for tests and local runs.
package com.intuit.identity.stub

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Routes each MockWebServer request first to fido, then by path to a client-credentials token
 * endpoint or to a GraphQL endpoint that issues random hydration URLs and cookies, and answers any
 * other path with a 404 JSON error.
 */
class IdentityServiceStandIn(
    /** Client ids (app tokens) the token endpoint knows; null = any non-empty id. */
    private val registeredClientIds: Set<String>? = null,
    private val tokenLifetimeSeconds: Long = 3600,
) : Dispatcher() {
    val fido = FidoServiceStandIn()
    val server = MockWebServer().also { it.dispatcher = this }

    /** An OkHttp builder whose every call goes to this stand-in (path and query kept). */
    fun okHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }

    fun close() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse = fido.dispatch(request)
        ?: when (request.requestUrl?.encodedPath) {
            "/oauth2/v1/tokens/bearer" -> token(request)
            "/v2/graphql" -> graphQL(request)
            else -> json(404, JSONObject().put("error", "not_found"))
        }

    private fun token(request: RecordedRequest): MockResponse {
        val form = request.body.clone().readUtf8().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val clientId = form["client_id"].orEmpty()
        return when {
            request.method != "POST" || form["grant_type"] != "client_credentials" ->
                json(400, JSONObject().put("error", "unsupported_grant_type"))
            // No client secret or Basic credentials are checked here, whereas the OAuth 2.0
            // client-credentials grant requires the client to authenticate.
            clientId.isEmpty() || registeredClientIds?.contains(clientId) == false ->
                json(401, JSONObject().put("error", "invalid_client"))
            else -> json(200, JSONObject().put("access_token", newToken()).put("token_type", "bearer")
                .put("expires_in", tokenLifetimeSeconds))
        }
    }

    private fun graphQL(request: RecordedRequest): MockResponse {
        if (request.getHeader("Authorization")?.removePrefix("Bearer ")?.isNotBlank() != true) {
            return json(401, JSONObject().put("error", "invalid_token"))
        }
        val body = runCatching { JSONObject(request.body.clone().readUtf8()) }.getOrNull()
            ?: return graphQLError("malformed request")
        val query = body.optString("query")
        val variables = body.optJSONObject("variables") ?: JSONObject()
        val target = runCatching { URI(variables.optString("targetUrl")) }.getOrNull()
            ?.takeIf { (it.scheme == "https" || it.scheme == "http") && !it.host.isNullOrEmpty() }
            ?: return graphQLError("invalid targetUrl")
        val realmId = variables.optString("realmId").takeIf { !variables.isNull("realmId") && it.isNotEmpty() }
        val data = when {
            "createWebSessionHydrationUrl" in query -> JSONObject().put("createWebSessionHydrationUrl", JSONObject().put("url",
                "$PUBLIC_URL/v1/session/hydrate?code=${newToken()}&target=${URLEncoder.encode(target.toString(), "UTF-8")}" +
                    (realmId?.let { "&realmId=$it" } ?: "")))
            "createWebSessionHydrationCookies" in query -> {
                val ivid = variables.optString("ivid").ifEmpty { return graphQLError("missing ivid") }
                val cookies = JSONArray().put("ius_session=${newToken()}; Path=/; Secure; HttpOnly").put("ivid=$ivid; Path=/; Secure")
                realmId?.let { cookies.put("qbn.realmid=$it; Path=/; Secure") }
                JSONObject().put("createWebSessionHydrationCookies", JSONObject().put("cookies", cookies))
            }
            else -> return graphQLError("unknown operation")
        }
        return json(200, JSONObject().put("data", data))
    }

    private fun graphQLError(message: String) =
        json(200, JSONObject().put("errors", JSONArray().put(JSONObject().put("message", message))))

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    private fun json(code: Int, body: JSONObject) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    private companion object {
        /** Public address the hydration URLs it issues point at. */
        const val PUBLIC_URL = "https://accounts.vendor.example"
    }
}

/*
 * Sends the FIDO UAF exchanges and the verifier-token sign-in as JSON POSTs to the identity
 * service URL of the configured environment, and every call goes through the private post helper.
 * The registration, authentication and deregistration methods all build the same body with
 * fidoBody and return the service's UAF "message", which the caller hands to the device
 * authenticator. authFinish also returns the verifier token. signInWithVerifierToken maps the
 * service's "result" string to one SignInWithVerifierTokenResult case. post runs the blocking call
 * on the IO dispatcher and throws on any non-success answer, so callers only ever get a parsed
 * success body.
 */
package com.intuit.identity.feature.fido

import com.intuit.identity.IdentityClient
import com.intuit.identity.feature.sio.http.graphql.models.SignInWithVerifierTokenRequest.SignInWithVerifierTokenResult
import com.intuit.identity.http.remediation.handlers.RecentUafCredentialRemediationException
import com.intuit.identity.internal.OAuth2Session
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException.IdentityServerErrorType
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The FIDO (UAF) calls of the identity service: registration, authentication and deregistration
 * exchanges, each carrying the device's UAF message, and the verifier-token sign-in.
 */
class FidoFeature(private val identityClient: IdentityClient) {

    /** Answer of authFinish: the verifier token (code or token) and the service's UAF message. */
    class AuthFinishResult(val codeOrToken: String?, val message: String)

    /**
     * Starts registration with the device's UAF message and returns the service's answer message;
     * getString throws a JSONException when "message" is missing from a success body.
     */
    suspend fun regInit(userIdPseudoNym: String, clientId: String, nnlPolicy: String, message: String): String =
        post("/v1/fido/reg/init", fidoBody(userIdPseudoNym, clientId, nnlPolicy, message)).getString("message")

    suspend fun regFinish(userIdPseudoNym: String, clientId: String, nnlPolicy: String, message: String): String =
        post("/v1/fido/reg/finish", fidoBody(userIdPseudoNym, clientId, nnlPolicy, message)).getString("message")

    /**
     * Starts authentication; the returned message is the challenge the device authenticator signs
     * before authFinish is called.
     */
    suspend fun authInit(userIdPseudoNym: String, clientId: String, nnlPolicy: String, message: String): String =
        post("/v1/fido/auth/init", fidoBody(userIdPseudoNym, clientId, nnlPolicy, message)).getString("message")

    suspend fun authFinish(userIdPseudoNym: String, clientId: String, nnlPolicy: String, message: String): AuthFinishResult =
        post("/v1/fido/auth/finish", fidoBody(userIdPseudoNym, clientId, nnlPolicy, message)).let {
            /**
             * isNull is true both when "codeOrToken" is absent and when it holds JSON null, so
             * either case gives a null token; "message" is still required.
             */
            AuthFinishResult(if (it.isNull("codeOrToken")) null else it.getString("codeOrToken"), it.getString("message"))
        }

    /** Removes the registration at the service; returns the UAF deregistration message for the device. */
    suspend fun deregister(userIdPseudoNym: String, clientId: String, nnlPolicy: String): String =
        post("/v1/fido/dereg", fidoBody(userIdPseudoNym, clientId, nnlPolicy, "")).getString("message")

    /**
     * Each known "result" string maps to one result case; an unknown string throws
     * IUSServiceException with no error type, so a new server answer becomes a failure rather than
     * a default case.
     */
    suspend fun signInWithVerifierToken(verifierToken: String): SignInWithVerifierTokenResult {
        // This body carries only the token, none of the FIDO fields, but it still goes through
        // post and its error handling.
        val answer = post("/v1/oauth2/verifier_token", JSONObject().put("verifierToken", verifierToken))
        // getString throws a JSONException if the success body has no "result" field.
        return when (val result = answer.getString("result")) {
            "NothingElseRequired" -> SignInWithVerifierTokenResult.SignInWithVerifierTokenNothingElseRequired(
                OAuth2Session.fromJson(answer.getJSONObject("session").toString())
            )
            "SomethingElseRequired" -> SignInWithVerifierTokenResult.SignInWithVerifierTokenSomethingElseRequired
            "AccessDenied" -> SignInWithVerifierTokenResult.SignInWithVerifierTokenAccessDenied(answer.getString("code"))
            "DigitalIdentityLocked" -> SignInWithVerifierTokenResult.SignInWithVerifierTokenDigitalIdentityLocked(answer.getString("lockedUntil"))
            "UnauthorizedAccountAccess" -> SignInWithVerifierTokenResult.SignInWithVerifierTokenUnauthorizedAccountAccess
            "ExpiredVerifierToken" -> SignInWithVerifierTokenResult.SignInWithVerifierTokenExpiredVerifierToken
            else -> throw IUSServiceException(null, "Unknown verifier token result $result")
        }
    }

    /**
     * The nnlPolicy argument is sent under the key "policy", and post reads that key back to name
     * the authenticator type in a remediation error; deregister passes an empty message.
     */
    private fun fidoBody(userIdPseudoNym: String, clientId: String, nnlPolicy: String, message: String) = JSONObject()
        .put("userIdPseudonym", userIdPseudoNym)
        .put("clientId", clientId)
        .put("policy", nnlPolicy)
        .put("message", message)

    /**
     * POSTs [body] as JSON. An error answer carries `errorType`/`message`, or a `remediation` id;
     * they are thrown as IUSServiceException resp. RecentUafCredentialRemediationException.
     */
    private suspend fun post(path: String, body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        // The URL is the environment's service URL with the path appended, so the path must start
        // with "/"; every call carries the app token header.
        val request = Request.Builder()
            .url(identityClient.configuration.environment.identityServiceUrl + path)
            .header("intuit_appToken", identityClient.configuration.appToken.value)
            .apply {
                // The test remediation header is added only when the testing configuration sets
                // one.
                identityClient.configuration.testingConfiguration.fidoTestRemediation?.let {
                    header("intuit_test_remediation", it.getValue())
                }
            }
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response even when the block returns early or throws.
        identityClient.identityDependencies.okHttpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // A body that is not JSON, such as an empty or HTML answer, becomes null here instead
            // of throwing.
            val json = runCatching { JSONObject(text) }.getOrNull()
            // Success needs both a 2xx code and a JSON body; a 200 answer with non-JSON text falls
            // through and throws IUSServiceException with "HTTP 200".
            if (response.isSuccessful && json != null) return@withContext json
            // The remediation id is checked before the generic error, so this answer throws the
            // remediation exception even when it also has errorType or message.
            if (json?.optString("remediation") == RecentUafCredentialRemediationException.REMEDIATION_ID) {
                // The authenticator type comes from the "policy" field this request sent, not from
                // the answer.
                throw RecentUafCredentialRemediationException(FidoAuthenticatorType.fromNnlPolicy(body.optString("policy")))
            }
            // optString gives "" for a missing key, so the message falls back to the status; for
            // example, a 503 with an empty body throws with "HTTP 503".
            throw IUSServiceException(
                IdentityServerErrorType.fromName(json?.optString("errorType")),
                json?.optString("message")?.takeIf { it.isNotEmpty() } ?: "HTTP ${response.code}"
            )
        }
    }
}

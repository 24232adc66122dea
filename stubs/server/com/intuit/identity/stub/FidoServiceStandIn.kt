// Stands in for the FIDO (UAF) routes of the identity service and its verifier-token sign-in; called by
// IdentityServiceStandIn's dispatcher. Keeps registrations (user + policy -> key id, public key),
// pending challenges and issued verifier tokens in memory; verifies each signature it is sent.
package com.intuit.identity.stub

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID

class FidoServiceStandIn {
    private class Registration(val keyId: String, val publicKey: PublicKey)
    private class IssuedToken(val user: String, val issuedAt: Long)

    private val registrations = HashMap<Pair<String, String>, Registration>()
    private val challenges = HashMap<Pair<String, String>, String>()
    private val verifierTokens = HashMap<String, IssuedToken>()

    /** Account states of users (set by a test): each makes the verifier-token sign-in answer otherwise. */
    val lockedUntil = HashMap<String, String>()
    val accessDenied = HashMap<String, String>()
    val somethingElseRequired = HashSet<String>()
    val unauthorizedAccountAccess = HashSet<String>()
    /** Realm ids (principal accounts) of each user; a user without an entry gets one fresh realm. */
    val realms = HashMap<String, List<String>>()
    var verifierTokenLifetimeMillis = 120_000L

    fun isRegistered(user: String, policy: String) = synchronized(this) { (user to policy) in registrations }

    /** Answer to [request], or null when it is not a FIDO route. */
    fun dispatch(request: RecordedRequest): MockResponse? {
        val path = request.requestUrl?.encodedPath ?: return null
        if (!path.startsWith("/v1/fido/") && path != "/v1/oauth2/verifier_token") return null
        val body = runCatching { JSONObject(request.body.readUtf8()) }.getOrNull()
            ?: return error(400, "MALFORMED_NNL_REQUEST", "Body is not JSON")
        request.getHeader("intuit_test_remediation")?.let {
            return MockResponse().setResponseCode(403).setBody(JSONObject().put("remediation", it).toString())
        }
        synchronized(this) {
            if (path == "/v1/oauth2/verifier_token") return verifierTokenSignIn(body.getString("verifierToken"))
            val key = body.getString("userIdPseudonym") to body.getString("policy")
            val uaf = body.optString("message").let { if (it.isEmpty()) JSONObject() else JSONObject(it) }
            return when (path) {
                "/v1/fido/reg/init" -> ok(JSONObject().put("message", uafRequest("Reg", key).put("username", key.first)))
                "/v1/fido/reg/finish" -> {
                    val publicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(decode(uaf.getString("publicKey"))))
                    checkSigned(key, uaf, publicKey) ?: run {
                        registrations[key] = Registration(uaf.getString("keyId"), publicKey)
                        ok(JSONObject().put("message", JSONObject().put("statusCode", 1200)))
                    }
                }
                "/v1/fido/auth/init" -> {
                    val reg = registrations[key] ?: return error(404, "REGISTRATION_NOT_FOUND", "No registration for this user")
                    ok(JSONObject().put("message", uafRequest("Auth", key).put("keyIds", JSONArray().put(reg.keyId))))
                }
                "/v1/fido/auth/finish" -> {
                    val reg = registrations[key] ?: return error(404, "REGISTRATION_NOT_FOUND", "No registration for this user")
                    if (uaf.optString("keyId") != reg.keyId) return error(400, "INVALID_UAF_REQUEST", "Unknown key")
                    checkSigned(key, uaf, reg.publicKey) ?: run {
                        val token = UUID.randomUUID().toString()
                        verifierTokens[token] = IssuedToken(key.first, System.currentTimeMillis())
                        ok(JSONObject().put("codeOrToken", token).put("message", JSONObject().put("statusCode", 1200)))
                    }
                }
                "/v1/fido/dereg" -> {
                    val reg = registrations.remove(key) ?: return error(404, "REGISTRATION_NOT_FOUND", "No registration for this user")
                    ok(JSONObject().put("message", JSONObject().put("op", "Dereg").put("keyId", reg.keyId)))
                }
                else -> error(404, "INVALID_NNL_REQUEST", "Unknown FIDO route")
            }
        }
    }

    /** A UAF request with a fresh challenge, remembered for the finish of [key]. */
    private fun uafRequest(op: String, key: Pair<String, String>): JSONObject {
        val challenge = Base64.getEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
        challenges[key] = challenge
        return JSONObject().put("op", op).put("challenge", challenge).put("policy", key.second)
    }

    /** Null when [uaf] answers the pending challenge of [key] with a valid signature, else the error answer. */
    private fun checkSigned(key: Pair<String, String>, uaf: JSONObject, publicKey: PublicKey): MockResponse? {
        val challenge = challenges.remove(key) ?: return error(400, "CHALLENGE_TOKEN_INVALID", "No pending challenge")
        if (uaf.optString("challenge") != challenge) return error(400, "CHALLENGE_TOKEN_INVALID", "Challenge mismatch")
        val valid = runCatching {
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(publicKey); update(challenge.toByteArray()); verify(decode(uaf.getString("signature")))
            }
        }.getOrDefault(false)
        return if (valid) null else error(401, "INVALID_UAF_REQUEST", "Signature does not verify")
    }

    private fun verifierTokenSignIn(token: String): MockResponse {
        val issued = verifierTokens.remove(token)
        if (issued == null || System.currentTimeMillis() - issued.issuedAt >= verifierTokenLifetimeMillis) {
            return ok(JSONObject().put("result", "ExpiredVerifierToken"))
        }
        val user = issued.user
        val answer = JSONObject()
        when {
            user in lockedUntil -> answer.put("result", "DigitalIdentityLocked").put("lockedUntil", lockedUntil[user])
            user in accessDenied -> answer.put("result", "AccessDenied").put("code", accessDenied[user])
            user in unauthorizedAccountAccess -> answer.put("result", "UnauthorizedAccountAccess")
            user in somethingElseRequired -> answer.put("result", "SomethingElseRequired")
            else -> answer.put("result", "NothingElseRequired").put("session", JSONObject()
                .put("accessToken", UUID.randomUUID().toString())
                .put("refreshToken", UUID.randomUUID().toString())
                .put("userIdPseudonym", user)
                .put("principalAccounts", JSONArray(realms.getOrPut(user) { listOf(UUID.randomUUID().toString()) })))
        }
        return ok(answer)
    }

    private fun decode(text: String) = Base64.getDecoder().decode(text)

    private fun ok(json: JSONObject) = MockResponse().setResponseCode(200).setBody(json.toString())

    private fun error(code: Int, type: String, message: String) =
        MockResponse().setResponseCode(code).setBody(JSONObject().put("errorType", type).put("message", message).toString())
}

/*
 * Holds a signed-in user's tokens and identity, and converts them to and from a JSON string.
 * fromJson reads back what toJson writes, and FidoFeature also uses it on the service's session
 * object.
 */
package com.intuit.identity.internal

import org.json.JSONArray
import org.json.JSONObject

/** A signed-in user's tokens and identity as the identity service answered them. */
data class OAuth2Session(
    val accessToken: String,
    val refreshToken: String?,
    val userIdPseudonym: String,
    val username: String?,
    val principalAccounts: List<String>,
) {
    /**
     * JSONObject.put with a null value removes the key, so a null refreshToken or username is
     * simply absent; fromJson turns an absent key back into null through has.
     */
    internal fun toJson(): String = JSONObject()
        .put("accessToken", accessToken)
        .put("refreshToken", refreshToken)
        .put("userIdPseudonym", userIdPseudonym)
        .put("username", username)
        .put("principalAccounts", JSONArray(principalAccounts))
        .toString()

    internal companion object {
        fun fromJson(json: String): OAuth2Session = JSONObject(json).run {
            // A missing principalAccounts array gives an empty list.
            val accounts = optJSONArray("principalAccounts") ?: JSONArray()
            // getString throws a JSONException when accessToken or userIdPseudonym is missing, so
            // both are required.
            OAuth2Session(
                getString("accessToken"),
                optString("refreshToken").takeIf { has("refreshToken") },
                getString("userIdPseudonym"),
                optString("username").takeIf { has("username") },
                List(accounts.length()) { accounts.getString(it) },
            )
        }
    }
}

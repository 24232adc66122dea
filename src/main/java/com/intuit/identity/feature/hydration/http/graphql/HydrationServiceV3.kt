/*
 * Requests a web-session hydration URL or the hydration cookies for a target URL by running a
 * GraphQL mutation through GraphQLService and reading one field from the answer's data. Both
 * mutations use the same variables, built by variables. The cookie mutation adds ivid to them.
 */
package com.intuit.identity.feature.hydration.http.graphql

import com.intuit.identity.http.graphql.GraphQLService
import com.intuit.identity.util.url.UrlParser
import org.json.JSONObject

/** Asks the identity service for the hydration URL and the session cookies of a target URL. */
class HydrationServiceV3(private val graphQLService: GraphQLService, private val urlParser: UrlParser) {

    /**
     * getJSONObject and getString throw a JSONException when the data lacks
     * createWebSessionHydrationUrl or its url.
     */
    suspend fun createHydrationUrl(targetUrl: String, realmId: String?): String =
        graphQLService.execute(URL_MUTATION, variables(targetUrl, realmId))
            .getJSONObject("createWebSessionHydrationUrl").getString("url")

    /** Set-Cookie values for the target's host. */
    suspend fun createHydrationCookies(targetUrl: String, realmId: String?, ivid: String): List<String> {
        // put returns the same JSONObject, so ivid is added to the shared variables before the
        // call.
        val cookies = graphQLService.execute(COOKIES_MUTATION, variables(targetUrl, realmId).put("ivid", ivid))
            .getJSONObject("createWebSessionHydrationCookies").getJSONArray("cookies")
        // The JSONArray is copied in order into a List; getString throws if an element is missing.
        return List(cookies.length()) { cookies.getString(it) }
    }

    /**
     * The target URL is passed through urlParser before sending. A null realm is sent as
     * JSONObject.NULL, so the key stays present with a null value, because put with a Kotlin null
     * would drop the key.
     */
    private fun variables(targetUrl: String, realmId: String?) =
        JSONObject().put("targetUrl", urlParser.parse(targetUrl).toString()).put("realmId", realmId ?: JSONObject.NULL)

    private companion object {
        // The dollar signs are escaped so the GraphQL variable names reach the server literally
        // instead of acting as Kotlin string templates.
        const val URL_MUTATION = "mutation CreateWebSessionHydrationUrl(\$targetUrl: String!, \$realmId: String) " +
            "{ createWebSessionHydrationUrl(input: {targetUrl: \$targetUrl, realmId: \$realmId}) { url } }"
        const val COOKIES_MUTATION = "mutation CreateWebSessionHydrationCookies(\$targetUrl: String!, \$realmId: String, \$ivid: String!) " +
            "{ createWebSessionHydrationCookies(input: {targetUrl: \$targetUrl, realmId: \$realmId, ivid: \$ivid}) { cookies } }"
    }
}

package com.intuit.identity.util.cookie

/** Puts cookies into the WebView cookie store. */
class CookieManager {
    /** [cookies] are Set-Cookie header values, each set for [domainUrl]. */
    fun setCookies(domainUrl: String, cookies: List<String>) {
        val webCookies = android.webkit.CookieManager.getInstance()
        cookies.forEach { webCookies.setCookie(domainUrl, it) }
        webCookies.flush()
    }
}

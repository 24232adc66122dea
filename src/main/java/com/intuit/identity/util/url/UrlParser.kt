/*
 * Turns URL strings into Uri values behind an interface that callers such as HydrationServiceV3
 * take; AndroidUrlParser delegates to Uri.parse.
 */
package com.intuit.identity.util.url

import android.net.Uri

interface UrlParser {
    fun parse(url: String): Uri
}

object AndroidUrlParser : UrlParser {
    override fun parse(url: String): Uri = Uri.parse(url)
}

package com.intuit.uxfabric.utils.config

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.intuit.uxfabric.utils.util.AppShellFileUtil

/**
 * Encapsulates the configurations for QBO Shell Core
 */
class AppShellCoreConfig(
    applicationContext: Context,
    configFile: String = DEFAULT_APPSHELL_CORE_CONFIG
) {

    /**
     * This stays null when the asset cannot be read or its JSON does not parse.
     */
    var shellConfigProperties: ShellConfigJSON? = null

    init {
        // The asset is read only once, at construction, so later changes to it need a new
        // instance.
        val fileContent = AppShellFileUtil.readFileFromAssets("", configFile, applicationContext)
        fileContent?.let {
            shellConfigProperties = parseAppShellConfigJSON(it)
        }
    }

    /**
     * Parses the json into a POJO
     * @param specJsonString The json string to parse.
     * @return A POJO with the parsed out data, or null if the json is invalid.
     */
    private fun parseAppShellConfigJSON(specJsonString: String): ShellConfigJSON? {
        // Gson returns null for empty input, so an empty file also leaves the result null.
        val gson = Gson()
        var json: ShellConfigJSON? = null
        try {
            json = gson.fromJson(specJsonString, ShellConfigJSON::class.java)
        } catch (e: JsonSyntaxException) {
            // invalid json leaves the result null
        } catch (e: JsonParseException) {
            // invalid json leaves the result null
        }
        return json
    }

    companion object {
        const val DEFAULT_APPSHELL_CORE_CONFIG = "AppShellConfigCore.json"
    }
}

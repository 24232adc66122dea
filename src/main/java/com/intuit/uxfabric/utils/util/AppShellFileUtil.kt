package com.intuit.uxfabric.utils.util

import android.content.Context
import java.io.IOException

object AppShellFileUtil {
    /**
     * Text of the asset [fileName] in the assets folder [path] ("" for the top), or null when it
     * cannot be read.
     */
    fun readFileFromAssets(path: String, fileName: String, context: Context): String? {
        val assetPath = if (path.isEmpty()) fileName else "${path.trimEnd('/')}/$fileName"
        return try {
            context.assets.open(assetPath).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            null
        }
    }
}

package com.intuit.uxfabric.logging

/**
 * Asset Manager for Handling Logging Assets
 */
object AssetManager {

    // Constant/Static Values
    const val shellAssetAlias = "Intuit.app.shell.mobile.android" // Shell assets

    // Storage Related Instance Variables
    var appAssetAlias: String? = null // Asset alias of the app if it exists
    /**
     * Mutable state on a singleton object, so every caller sees every write.
     */
    var widgetAssetAliasMap = mutableMapOf<String, String>()
}

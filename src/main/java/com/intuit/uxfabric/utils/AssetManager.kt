/*
 * Holds asset aliases: a fixed shell alias, an optional app alias, and per-widget aliases.
 */
package com.intuit.uxfabric.utils

object AssetManager {
    const val shellAssetAlias = "YOUR_SHELL_ASSET_ALIAS"
    var appAssetAlias: String? = null
    var widgetAssetAliasMap: Map<String, String> = mutableMapOf() // <widgetId, widgetAssetAlias>
}

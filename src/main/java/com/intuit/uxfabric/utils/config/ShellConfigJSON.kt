/*
 * Data holder for shell configuration, with every field nullable and null by default: a class
 * name, per-environment and keyed hydration URLs, and header edge settings.
 */
package com.intuit.uxfabric.utils.config

import com.intuit.uxfabric.utils.util.UrlPerEnv

import java.util.HashMap

data class ShellConfigJSON(
        var widgetSpecServiceClassName: String? = null,
        var qboHydrationUrl: UrlPerEnv? = null,
        var qboHeaderEdgeTypeKey: String? = null,
        var qboHeaderEdgeType: String? = null,
        var ttoHydrationUrl: HashMap<String, String>? = null,
        var iusHydrationUrl: HashMap<String, String>? = null)

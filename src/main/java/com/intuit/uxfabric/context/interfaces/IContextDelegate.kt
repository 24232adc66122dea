/*
 * Declares the host app's answers about itself, its server, realm, user, widget and asset. Most
 * getters may return null when the host has nothing, and async variants answer through
 * ICompletionCallback.
 */
package com.intuit.uxfabric.context.interfaces

import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletionCallback
import com.intuit.uxfabric.shared.interfaces.sandbox.BuildType
import com.intuit.uxfabric.shared.interfaces.sandbox.Environment
import com.intuit.uxfabric.shared.interfaces.sandbox.IDelegate
import java.util.Locale

/**
 * Answers the shell's questions about the host app, its server, realm, user, widget and asset.
 */
interface IContextDelegate : IDelegate {
    /**
     * Non-null, unlike the other sync getters, so every host must supply it.
     */
    fun getHostAppInfo(): HostAppInfo

    fun getServerInfo(): ServerInfo?

    fun getRealmInfo(): RealmInfo?

    fun getRealmInfoAsync(callback: ICompletionCallback<RealmInfo>)

    /**
     * Only offered asynchronously, with a map of free-form values.
     */
    fun getAdditionalContextInfo(callback: ICompletionCallback<Map<String, Any>>)

    fun getUserInfo(): UserInfo?

    fun getUserInfoAsync(callback: ICompletionCallback<Any>)

    fun getAssetInfo(): AssetInfo?

    fun getWidgetInfo(): WidgetInfo?

    data class HostAppInfo(
        val appName: String,
        val appVersion: String,
        val appId: String,
        val version: String,
        val locale: Locale?,
        val buildType: BuildType,
        val endpoint: String,
        val bundleContext: String,
    )

    data class ServerInfo(val environment: Environment?)

    data class RealmInfo(val name: String?, val id: String?)

    /**
     * Carries no fields, so a UserInfo only tells whether one exists.
     */
    class UserInfo

    data class WidgetInfo(val widgetId: String?, val widgetVersion: String?)

    data class AssetInfo(val bundleContext: String?, val interfaceVersion: String?)
}

/*
 * Answers the fabric shell's context queries with mostly fixed values: the app name from string
 * resources, a release build type, a production server environment and a constant bundle context.
 * The synchronous getters build new objects on each call. The async variants report through
 * callbacks, and getRealmInfoAsync hands the result of getRealmInfo to its callback from an IO
 * coroutine.
 */
package com.brivador.android.catshark.appshell

import com.intuit.uxfabric.context.interfaces.IContextDelegate
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletionCallback
import com.intuit.uxfabric.shared.interfaces.sandbox.BuildType
import com.intuit.uxfabric.shared.interfaces.sandbox.Environment
import com.brivador.android.catshark.QBTimeKioskApplication
import com.brivador.android.catshark.R
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppShellContextDelegate : IContextDelegate {
    override fun getHostAppInfo(): IContextDelegate.HostAppInfo {
        // Reading appName needs QBTimeKioskApplication.appInstance to be set already. The locale
        // is read at call time, so it follows later changes to the default locale.
        return IContextDelegate.HostAppInfo(
            appName = QBTimeKioskApplication.appInstance.applicationContext.getString(R.string.app_name),
            appVersion = "2.1.7.20240918.RELEASE",
            appId = "com.brivador.android.catshark",
            version = "",
            locale = Locale.getDefault(),
            buildType = BuildType.RELEASE,
            endpoint = "",
            bundleContext = "Intuit.timecapture.core.qbtimekioskandroid"
        )
    }

    override fun getServerInfo(): IContextDelegate.ServerInfo {
        return IContextDelegate.ServerInfo(
            environment = Environment.PROD
        )
    }

    override fun getRealmInfo(): IContextDelegate.RealmInfo {
        return IContextDelegate.RealmInfo(
            name = "Sample Realm",
            id = ""
        )
    }

    override fun getRealmInfoAsync(callback: ICompletionCallback<IContextDelegate.RealmInfo>) {
        // Each call starts a new unscoped coroutine, so the callback runs on an IO thread rather
        // than on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            callback.onSuccess(getRealmInfo())
        }
    }

    override fun getAdditionalContextInfo(callback: ICompletionCallback<Map<String, Any>>) {
        callback.onSuccess(null)
    }

    override fun getUserInfo(): IContextDelegate.UserInfo {
        throw NotImplementedError()
    }

    override fun getUserInfoAsync(callback: ICompletionCallback<Any>) {
        callback.onSuccess(null)
    }

    override fun getAssetInfo(): IContextDelegate.AssetInfo {
        return IContextDelegate.AssetInfo(bundleContext = "Intuit.timecapture.core.qbtimekioskandroid", interfaceVersion = "YOUR_ASSET_ID")
    }

    /**
     * Always returns null, so callers must handle missing widget info.
     */
    override fun getWidgetInfo(): IContextDelegate.WidgetInfo? {
        return null
    }
}

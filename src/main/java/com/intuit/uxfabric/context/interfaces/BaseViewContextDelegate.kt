package com.intuit.uxfabric.context.interfaces

import com.intuit.uxfabric.context.interfaces.IContextDelegate.*
import com.intuit.uxfabric.shared.interfaces.callbacks.ICompletionCallback

/**
 * Class that used along with [IContextDelegate] to allow for overriding specific methods
 * without overriding all [IContextDelegate] methods
 *
 * @param mIContextDelegate base implementation that all non-overridden calls are forwarded to
 * @property mWidgetInfo holds an override of widgetInfo
 * @property mAssetInfo holds an override of assetInfo
 */
class BaseViewContextDelegate @JvmOverloads constructor(private var mIContextDelegate: IContextDelegate,
        private var mWidgetInfo: WidgetInfo?, private var mAssetInfo: AssetInfo? = AssetInfo(null, null)) : IContextDelegate {

    /**
     * All calls except widget and asset info forward unchanged to the wrapped delegate.
     */
    override fun getHostAppInfo(): HostAppInfo {
        return mIContextDelegate.getHostAppInfo()
    }

    override fun getServerInfo(): ServerInfo? {
        return mIContextDelegate.getServerInfo()
    }

    override fun getRealmInfo(): RealmInfo? {
        return mIContextDelegate.getRealmInfo()
    }

    override fun getRealmInfoAsync(callback: ICompletionCallback<RealmInfo>) {
        mIContextDelegate.getRealmInfoAsync(callback)
    }

    override fun getAdditionalContextInfo(callback: ICompletionCallback<Map<String, Any>>) {
        mIContextDelegate.getAdditionalContextInfo(callback)
    }

    override fun getUserInfo(): UserInfo? {
        return mIContextDelegate.getUserInfo()
    }

    override fun getUserInfoAsync(callback: ICompletionCallback<Any>) {
        mIContextDelegate.getUserInfoAsync(callback)
    }

    /**
     * Widget info comes from the constructor, not the wrapped delegate, so a null passed in is
     * returned as null with no fallback.
     */
    override fun getWidgetInfo(): WidgetInfo? {
        return this.mWidgetInfo
    }

    /**
     * Asset info is also local. When omitted it defaults to an AssetInfo built from two nulls, so
     * this is non-null unless null was passed.
     */
    override fun getAssetInfo(): AssetInfo? {
        return this.mAssetInfo
    }
}

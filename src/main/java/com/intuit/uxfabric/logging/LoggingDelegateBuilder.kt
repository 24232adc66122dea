/*
 * Gathers settings for a DefaultLoggingDelegate through chained setters and creates it in build(),
 * which needs the app config, the shell auth client delegate and the context delegate. After
 * isBuilt(true) is called, every setter guarded by requireNotBuilt throws, while contextDelegate
 * and logSource stay changeable; build() never sets that flag itself.
 */
package com.intuit.uxfabric.logging

import com.intuit.uxfabric.context.interfaces.IContextDelegate
import com.intuit.uxfabric.logging.interfaces.LogSource
import com.intuit.uxfabric.shellauthclient.interfaces.IShellAuthClientDelegate
import com.intuit.uxfabric.utils.config.AppConfig

class LoggingDelegateBuilder {
    /**
     * Optional: build() passes it on as it stands, so null is accepted.
     */
    private var abTestingJsonConfig: String? = null
    private var config: AppConfig? = null
    private var iShellAuthClientDelegate: IShellAuthClientDelegate? = null
    private var iContextDelegate: IContextDelegate? = null
    private var logSource: LogSource = LogSource.APP // Default to App, then user could set it anytime.
    /**
     * Defaults to true; build() applies it through enableDBEncryption after construction, not
     * through the constructor.
     */
    private var enableDBEncryption: Boolean = true
    private var isBuilt: Boolean = false

    /**
     * The only place the lock is set or cleared, so callers must set it themselves once the built
     * delegate is in use.
     */
    fun isBuilt(value: Boolean) { isBuilt = value }

    fun jsonConfig(jsonConfig: String?): LoggingDelegateBuilder {
        requireNotBuilt("jsonConfig")
        abTestingJsonConfig = jsonConfig
        return this
    }

    fun appContext(context: AppConfig): LoggingDelegateBuilder {
        requireNotBuilt("appContext")
        config = context
        return this
    }

    fun shellAuthClientDelegate(shellAuthClientDelegate: IShellAuthClientDelegate): LoggingDelegateBuilder {
        requireNotBuilt("shellAuthClientDelegate")
        iShellAuthClientDelegate = shellAuthClientDelegate
        return this
    }

    fun contextDelegate(contextDelegate: IContextDelegate): LoggingDelegateBuilder {
        // Can be reconfigured after build.
        // build() checks when required fields are not-null or not-initialized.
        iContextDelegate = contextDelegate
        return this
    }

    /**
     * Default to App. Put logSource into logs.
     */
    fun logSource(logSource: LogSource): LoggingDelegateBuilder {
        this.logSource = logSource
        return this
    }

    fun enableDBEncryption(value: Boolean): LoggingDelegateBuilder {
        requireNotBuilt("enableDBEncryption")
        enableDBEncryption = value
        return this
    }

    fun build(): DefaultLoggingDelegate {
        // Checked in this order, so when several fields are missing only the first one,
        // appContext, is reported.
        val context = config ?: throw IllegalArgumentException("appContext is not initialized")
        val shellAuthClientDelegate = iShellAuthClientDelegate ?: throw IllegalArgumentException("shellAuthClientDelegate is not initialized")
        val contextDelegate = iContextDelegate ?: throw IllegalArgumentException("contextDelegate is not initialized")
        // Each call makes a new delegate from the current fields; nothing is kept between calls.
        val delegate = DefaultLoggingDelegate(abTestingJsonConfig, context, shellAuthClientDelegate, contextDelegate)
        delegate.logSource = logSource
        delegate.enableDBEncryption(enableDBEncryption)
        return delegate
    }

    /**
     * The message is the same for every guarded setter, whichever property was being set.
     */
    private fun requireNotBuilt(propertyName: String) {
        if (isBuilt) throw IllegalStateException("DefaultLoggingDelegate has already been initialized, and only contextDelegate " +
                "and logSource could be reconfigured")
    }
}

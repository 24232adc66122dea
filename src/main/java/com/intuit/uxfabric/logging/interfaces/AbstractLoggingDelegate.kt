package com.intuit.uxfabric.logging.interfaces

import com.intuit.uxfabric.context.interfaces.IContextDelegate
import com.intuit.uxfabric.shared.interfaces.sandbox.BaseDelegate

/**
 * Base of the logging delegates: the context they report, the source they log for, destination
 * aliases and copies. clear() (from BaseDelegate) runs when the sandbox holding it is cleared.
 */
abstract class AbstractLoggingDelegate : BaseDelegate<AbstractLoggingDelegate>(), ILoggingDelegate {
    abstract var contextDelegate: IContextDelegate

    abstract var logSource: LogSource

    abstract fun logMultipleThrowables(logLevel: LogLevelType, throwables: List<Throwable>, additionalInfo: Map<String, Any>?)

    abstract fun flush()

    abstract fun registerAppDestinationAlias(assetAlias: String)

    abstract fun unregisterAppDestinationAlias()

    abstract fun registerWidgetDestinationAlias(widgetId: String, assetAlias: String)

    abstract fun unregisterWidgetDestinationAlias(widgetId: String)

    abstract fun clone(): AbstractLoggingDelegate
}

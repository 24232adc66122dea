package com.intuit.uxfabric.utils

import com.intuit.uxfabric.logging.interfaces.ILoggingDelegate
import com.intuit.uxfabric.logging.interfaces.LogLevelType
import com.intuit.uxfabric.performance.interfaces.CIStatus
import com.intuit.uxfabric.performance.interfaces.CustomerInteraction
import com.intuit.uxfabric.performance.interfaces.IPerformanceDelegate
import com.intuit.uxfabric.performance.interfaces.PerformanceEvent
import com.intuit.uxfabric.performance.interfaces.PerformanceMetric
import timber.log.Timber
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Timers live in startTimerHashMap, keyed by the full event string including any "##" tag. Each
 * end* call looks up that exact key and removes it only after the metric has been sent.
 */
object BaseMetricUtils {

    const val START_TIME = "startTime"
    const val END_TIME = "endTime"
    const val PERFORMANCE_CONTEXT = "performanceContext"
    const val EVENT_TYPE = "eventType"
    const val DURATION = "duration"
    const val METRICS = "METRICS"

    private const val TAG = "MetricUtils"
    /**
     * Restarting a timer under the same key overwrites its start time. Only the latest start is
     * measured.
     */
    val startTimerHashMap = ConcurrentHashMap<String, Long>()
    internal val metricsCache = CopyOnWriteArrayList<Pair<PerformanceEvent<*>, List<Provider>>>()

    /**
     * Create an event
     * Used in conjunction with startTimer, and endTimer method
     *
     * @param eventName name of the event
     * @param tag unique tag of the event
     * @return String value for the event
     */
    fun createEvent(eventName: String, tag: Any?): String {
        // A null tag is rendered as text, so createEvent("load", null) gives "load##null".
        // createEvent("load", 5) gives "load##5".
        return "$eventName##$tag"
    }

    /**
     * Extract the event name from the eventName, which may contains unique id
     *
     * @param eventName String value for the current event with unique id suffix
     * @return String value for the event with unique id removed
     */
    fun getPerformanceEventName(eventName: String?): String? {
        var name = eventName;

        if (eventName != null) {
            // Splitting "load##5" yields ["load", "5"], so the name becomes "load". A string with
            // two or more separators, such as "a##b##c", splits into more than two tokens and is
            // returned unchanged.
            val tokens = eventName.split("##".toRegex()).toTypedArray()

            if (tokens.size == 2) {
                name = tokens[0]
            }
        }

        return name
    }

    /**
     * Start customer interaction timer
     * The start time of timer is base on eventName and time from System.currentTimeMillis()
     *
     * @param eventName name of the event
     */
    fun startCustomerInteractionTimer(eventName: String) {
        // This stores exactly the same start time as startPerformanceTimer. Only the end call
        // decides what kind of metric is produced.
        startTimerHashMap[eventName] = System.currentTimeMillis()
    }

    /**
     * Start performance timer with detail logs
     * The start time of timer is base on eventName and time from System.currentTimeMillis()
     *
     * @param eventName name of the event
     */
    fun startPerformanceTimer(eventName: String) {
        startTimerHashMap[eventName] = System.currentTimeMillis()
    }

    /**
     * @param eventName  name of the event
     * @param degraded true means degraded, false means normal
     * @param interactionStatus status of the interaction
     * @param info additional info that associate with metrics or log event
     * @param loggingDelegate Any class that implements ILoggingDelegate interface
     *                        is able to passed into this method.
     * @param performanceDelegate Any class that implements IPerformanceDelegate interface is able
     * to passed into this method.
     * @param providers list of providers that will be responsible for sending the metrics out.
     */
    @JvmOverloads
    fun endCustomerInteractionTimer(
        eventName: String,
        degraded: Boolean,
        interactionStatus: CIStatus,
        info: MutableMap<String, String>? = mutableMapOf(),
        loggingDelegate: ILoggingDelegate? = null,
        performanceDelegate: IPerformanceDelegate? = null,
        providers: List<Provider> = listOf(Provider.LOGGING)
    ) {
        try {
            // A missing key maps to -1. In that case nothing is sent or removed, and no error is
            // logged.
            val startTime = startTimerHashMap[eventName] ?: -1L
            var customerInteraction: CustomerInteraction<*>? = null
            if (startTime != -1L) {
                var eventNameAlt: String? = eventName
                if (eventName.contains("##")) {
                    // The reported name drops the tag, so tagged runs of one event share a metric
                    // name. The map key keeps the tag.
                    eventNameAlt = getPerformanceEventName(eventName)
                }
                val metrics = PerformanceMetric(
                    eventNameAlt,
                    Date(startTime),
                    Date(System.currentTimeMillis())
                )
                Timber.tag(TAG)
                    .d("internalShellCustomerInteraction eventName: $eventNameAlt duration: ${metrics.duration}")
                customerInteraction =
                    CustomerInteraction(metrics, info, interactionStatus, degraded)
            }
            // The timer entry is removed only if sending completes. If a delegate throws, the
            // catch below logs it and the start time stays in the map.
            customerInteraction?.let {
                sendMetrics(it, loggingDelegate, performanceDelegate, providers)
                startTimerHashMap.remove(eventName)
            }
        } catch (e: Exception) {
            // Every exception is caught here, so callers never see delivery failures.
            Timber.tag(TAG)
                .e("internalShellCustomerInteraction exception e: %s", e.fillInStackTrace())
        }
    }

    /**
     * @param eventName  name of the event
     * @param degraded true means degraded, false means normal
     * @param interactionStatus status of the interaction
     * @param info additional info that associate with metrics or log event
     * @param loggingDelegate Any class that implements ILoggingDelegate interface
     *                        is able to passed into this method.
     * @param performanceDelegate Any class that implements IPerformanceDelegate interface is able
     * to passed into this method.
     */
    @JvmOverloads
    fun endCustomerInteractionTimerWithPublishAndLog(
        eventName: String,
        degraded: Boolean,
        interactionStatus: CIStatus,
        info: MutableMap<String, String>? = mutableMapOf(),
        loggingDelegate: ILoggingDelegate? = null,
        performanceDelegate: IPerformanceDelegate? = null
    ) {
        // Both providers are passed, so the metric goes to the performance delegate and also to
        // the logging delegate.
        endCustomerInteractionTimer(
            eventName,
            degraded,
            interactionStatus,
            info,
            loggingDelegate,
            performanceDelegate,
            listOf(Provider.PERFORMANCE, Provider.LOGGING)
        )
    }

    /**
     * @param eventName name of the event
     * @param info additional info that associate with metrics or log event
     * @param loggingDelegate Any class that implements ILoggingDelegate interface
     *                        is able to passed into this method.
     * @param performanceDelegate Any class that implements IPerformanceDelegate interface is able
     * to passed into this method.
     * @param providers list of providers that will be responsible for sending the metrics out.
     */
    @JvmOverloads
    fun endPerformanceTimer(
        eventName: String,
        info: MutableMap<String, String>? = mutableMapOf(),
        loggingDelegate: ILoggingDelegate? = null,
        performanceDelegate: IPerformanceDelegate? = null,
        providers: List<Provider> = listOf(Provider.LOGGING)
    ) {
        try {
            val startTime = startTimerHashMap[eventName] ?: -1L
            var performanceEvent: PerformanceEvent<*>? = null
            if (startTime != -1L) {
                val eventNameAlt = if (eventName.contains("##"))
                    getPerformanceEventName(eventName)
                else
                    eventName
                val metrics = PerformanceMetric(
                    eventNameAlt,
                    Date(startTime),
                    Date(System.currentTimeMillis())
                )
                Timber.tag(TAG)
                    .d("internalShellPerformance eventName: $eventNameAlt duration: ${metrics.duration}")
                performanceEvent = PerformanceEvent(metrics, info ?: mutableMapOf())
            }
            // This writes into the caller's map even when no timer was found. The entry is added
            // after the event has been built.
            info?.put("isCustom", "false")

            performanceEvent?.let {
                sendMetrics(it, loggingDelegate, performanceDelegate, providers)
                // As with customer interactions, a failed send leaves the start time in the map.
                startTimerHashMap.remove(eventName)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e("internalShellPerformance exception e: %s", e.fillInStackTrace())
        }
    }

    /**
     * @param eventName name of the event
     * @param info additional info that associate with metrics or log event
     * @param loggingDelegate Any class that implements ILoggingDelegate interface
     *                        is able to passed into this method.
     * @param performanceDelegate Any class that implements IPerformanceDelegate interface is able
     * to passed into this method.
     */
    @JvmOverloads
    fun endPerformanceTimerWithPublishAndLog(
        eventName: String,
        info: MutableMap<String, String>? = mutableMapOf(),
        loggingDelegate: ILoggingDelegate? = null,
        performanceDelegate: IPerformanceDelegate? = null
    ) {
        endPerformanceTimer(
            eventName,
            info,
            loggingDelegate,
            performanceDelegate,
            listOf(Provider.PERFORMANCE, Provider.LOGGING)
        )
    }

    /**
     * @param eventName name of the event
     * @param loggingDelegate Any class that implements ILoggingDelegate interface
     *                        is able to passed into this method.
     * @param performanceDelegate Any class that implements IPerformanceDelegate interface is able
     * to passed into this method.
     * @param providers list of providers that will be responsible for sending the metrics out.
     */
    @JvmOverloads
    fun sendMetricsWithPerformanceAndLoggingDelegate(
        eventName: String,
        loggingDelegate: ILoggingDelegate? = null,
        performanceDelegate: IPerformanceDelegate? = null,
        providers: List<Provider> = listOf(Provider.PERFORMANCE, Provider.LOGGING)
    ) {
        // This builds a fixed window of about 10 ms with no timer. The clock is read twice, so the
        // end can land 10 or 11 ms after the start.
        val metrics =
            PerformanceMetric(
                eventName,
                Date(System.currentTimeMillis()),
                Date(System.currentTimeMillis() + 10)
            )
        val event = PerformanceEvent(metrics, mutableMapOf())
        Timber.tag(TAG).d("internalShellPerformance eventName: $eventName")
        sendMetrics(event, loggingDelegate, performanceDelegate, providers)
    }


    fun flushMetricsCache(
        loggingDelegate: ILoggingDelegate? = null,
        performanceDelegate: IPerformanceDelegate? = null
    ) {
        // Each cached event is sent with the providers stored alongside it, then removed; events
        // added during the flush stay for the next one. If a delegate throws, the flush stops and
        // the events not yet sent stay cached.
        metricsCache.forEach {
            sendMetrics(it.first, loggingDelegate, performanceDelegate, it.second)
            metricsCache.remove(it)
        }
    }

    enum class Provider {
        LOGGING, PERFORMANCE
    }

    private fun sendMetrics(
        performanceEvent: PerformanceEvent<*>,
        loggingDelegate: ILoggingDelegate? = null,
        performanceDelegate: IPerformanceDelegate? = null,
        providers: List<Provider>
    ) {
        // The performance delegate is called before the logging one. A null delegate, or a
        // provider missing from the list, is skipped without notice. An empty list sends nothing.
        if (providers.contains(Provider.PERFORMANCE))
            performanceDelegate?.sendMetrics(performanceEvent)
        if (providers.contains(Provider.LOGGING))
            loggingDelegate?.sendMetrics(performanceEvent)
    }

    internal fun ILoggingDelegate.sendMetrics(performanceEvent: PerformanceEvent<*>) {
        // This cast throws ClassCastException when the event holds any other metric type.
        val metrics = performanceEvent.metric as PerformanceMetric
        val data: MutableMap<String, Any> = mutableMapOf()
        data[EVENT_TYPE] = METRICS
        data[DURATION] = metrics.duration
        data[START_TIME] = metrics.startTime.time
        data[END_TIME] = metrics.endTime.time
        data[PERFORMANCE_CONTEXT] = performanceEvent.additionalInfo
        // The entry is logged at error level only when additionalInfo has an "errorMessage" key;
        // otherwise it is logged at info level.
        if (performanceEvent.additionalInfo.containsKey("errorMessage"))
            log(LogLevelType.error, metrics.mName, data)
        else
            log(LogLevelType.info, metrics.mName, data)
    }
}

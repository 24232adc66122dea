/*
 * Runs a suspend block and records how long it took and whether the app went to the background
 * meanwhile. It detects this by comparing the lifecycle controller's background counter before and
 * after the block. Success and failure both carry the same StopwatchData.
 */
package com.intuit.identity.telemetry.performance

import android.os.SystemClock
import com.intuit.identity.components.lifecycle.AppLifecycleController
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class StopwatchData(val duration: Duration, val appEnteredBackgroundDuringExecution: Boolean)

sealed class StopwatchResult<T> {
    class Success<T>(val result: T, val stopwatchData: StopwatchData) : StopwatchResult<T>()
    class Failure<T>(val exception: Exception, val stopwatchData: StopwatchData) : StopwatchResult<T>()
}

/** Times a block; a thrown exception becomes a [StopwatchResult.Failure] (cancellation is rethrown). */
class Stopwatch(private val appLifecycleController: AppLifecycleController) {
    /**
     * data() is evaluated only after the block ends, so it measures the full run including any
     * suspension.
     */
    suspend fun <T> measureExecutionTime(block: suspend () -> T): StopwatchResult<T> {
        // elapsedRealtime never goes backwards and keeps counting through device sleep, so the
        // duration is not affected by changes to the wall clock.
        val start = SystemClock.elapsedRealtime()
        // A snapshot of the counter; for example, 3 before and 4 after marks
        // appEnteredBackgroundDuringExecution as true.
        val backgroundCount = appLifecycleController.backgroundCount
        fun data() = StopwatchData(
            (SystemClock.elapsedRealtime() - start).milliseconds,
            appLifecycleController.backgroundCount != backgroundCount,
        )
        return try {
            val result = block()
            StopwatchResult.Success(result, data())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            StopwatchResult.Failure(e, data())
        }
    }
}

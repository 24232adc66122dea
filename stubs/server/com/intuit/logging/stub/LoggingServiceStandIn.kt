// Stands in for the logging service that IntuitLogging sends events to: a MockWebServer dispatcher
// that takes one JSON event per POST, refuses requests without an Authorization header (401) or
// with a body that is not a JSON object (400), and keeps each accepted event with its header.
package com.intuit.logging.stub

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

class LoggingServiceStandIn : Dispatcher() {
    class Event(val authorization: String, val json: JSONObject)

    private val events = LinkedBlockingQueue<Event>()

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method != "POST") return MockResponse().setResponseCode(405)
        val authorization = request.getHeader("Authorization") ?: return MockResponse().setResponseCode(401)
        val json = runCatching { JSONObject(request.body.readUtf8()) }.getOrNull()
            ?: return MockResponse().setResponseCode(400)
        events.add(Event(authorization, json))
        return MockResponse().setResponseCode(202)
    }

    /** The next accepted event, or null when none arrives within [seconds]. */
    fun nextEvent(seconds: Long = 10): Event? = events.poll(seconds, TimeUnit.SECONDS)
}

/*
 * Names the events the app sends to the kiosk page. toString returns the page-side name, so an
 * event can be placed directly into the trigger script string.
 */
package com.brivador.android.catshark.enums

/**
 * Events sent to the kiosk page as `ts.trigger('<eventName>', data)`.
 */
enum class JSEvent(private val eventName: String) {
    WINDOW_SIZE("windowSize"),
    FACE_DETECTED("faceDetected"),
    FACE_GONE("faceGone"),
    MOVE_SUCCESS("moveSuccess"),
    SETUP_SUCCESS("setupSuccess"),
    CAPTURED("captured"),
    ERROR("error"),
    STORAGE_GET("storageGet"),
    STORAGE_SET("storageSet"),
    STORAGE_REMOVE("storageRemove"),
    STORAGE_CLEAR_ALL("storageClearAll"),
    STORAGE_GET_ALL("storageGetAll"),
    LOCATION_START("locationStart"),
    LOCATION_GET("locationGet");

    /**
     * Gives the camel-case page name, not the constant name: FACE_DETECTED prints as faceDetected.
     */
    override fun toString() = eventName
}

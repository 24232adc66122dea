package com.intuit.iip.common

object GlobalConstants {
    // Keys used to store values in shared preferences
    const val AUTH_CLIENT_PREFERENCES_FILE_KEY = "AUTH_CLIENT_PREFERENCES"
    /**
     * Changing any of these strings leaves values saved under the old key unreadable.
     */
    const val DEVICE_IDENTIFIER_PREFERENCE_KEY = "deviceIdentifier"
    const val UNIQUE_IDENTIFIER_PREFERENCE_KEY = "uniqueIdentifier"
    const val PUSH_TOKEN_PREFERENCE_KEY = "pushToken"
    const val EVENT_SEQUENCE_ID = "eventSequenceId"
}

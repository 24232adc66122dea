/*
 * Creates a random UUID the first time it is asked for, stores it in shared preferences, and
 * returns the stored value on every later call.
 */
package com.intuit.identity.telemetry.data

import android.content.Context
import com.intuit.iip.common.GlobalConstants
import java.util.UUID

/** One random identifier per installation, kept in the SDK's shared preferences. */
class UniqueIdentifier(context: Context) {
    private val preferences = context.getSharedPreferences(GlobalConstants.AUTH_CLIENT_PREFERENCES_FILE_KEY, Context.MODE_PRIVATE)

    /**
     * Synchronized so two threads using the same instance cannot both find no value and store
     * different identifiers; apply writes to disk in the background, but later reads already see
     * the new value.
     */
    @Synchronized
    fun getIdentifier(): String =
        preferences.getString(GlobalConstants.UNIQUE_IDENTIFIER_PREFERENCE_KEY, null)
            ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(GlobalConstants.UNIQUE_IDENTIFIER_PREFERENCE_KEY, it).apply()
            }
}

/*
 * Keeps a client's session, tokens and realm ids in private shared preferences. The properties
 * read preferences directly, while every write goes through transactionAsync. It locks a mutex,
 * runs the edits on the IO dispatcher with one synchronous commit, then calls onChange.
 */
package com.intuit.spc.authorization.handshake.internal.security

import android.content.Context
import android.content.SharedPreferences
import com.intuit.identity.internal.OAuth2Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** A client's stored session, tokens and realm ids (private shared preferences). */
class SecureData(context: Context, name: String, private val onChange: () -> Unit) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val mutex = Mutex()

    /**
     * Parsed again from JSON on every read.
     */
    val oauth2Session: OAuth2Session? get() = preferences.getString(SESSION, null)?.let { OAuth2Session.fromJson(it) }
    val accessToken: String? get() = preferences.getString(ACCESS_TOKEN, null)
    /**
     * A missing key gives an empty list; "a,,b" gives [a, b], because empty pieces are dropped.
     */
    val realmIds: List<String> get() = preferences.getString(REALM_IDS, null)?.split(',')?.filter { it.isNotEmpty() }.orEmpty()

    /** Applies [block]'s changes together, then tells the owner the data changed. */
    suspend fun transactionAsync(block: (Transaction) -> Unit) {
        // The mutex keeps concurrent transactions from interleaving their editors and commits.
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val editor = preferences.edit()
                block(Transaction(editor))
                // commit blocks until written, which is why it runs on Dispatchers.IO.
                editor.commit()
            }
        }
        // Called after the lock is released and the commit has finished, so owners see the new
        // values.
        onChange()
    }

    class Transaction internal constructor(private val editor: SharedPreferences.Editor) {
        fun setOAuth2Session(session: OAuth2Session?) { editor.putString(SESSION, session?.toJson()) }
        fun setAccessToken(token: String?) { editor.putString(ACCESS_TOKEN, token) }
        fun setRefreshToken(token: String?) { editor.putString(REFRESH_TOKEN, token) }
        /**
         * An empty list is stored as "", which realmIds reads back as an empty list.
         */
        fun setRealmIds(realmIds: List<String>) { editor.putString(REALM_IDS, realmIds.joinToString(",")) }
        /**
         * Removes every key in these preferences, not only the four named here.
         */
        fun clear() { editor.clear() }
    }

    private companion object {
        const val SESSION = "oauth2Session"
        const val ACCESS_TOKEN = "accessToken"
        const val REFRESH_TOKEN = "refreshToken"
        const val REALM_IDS = "realmIds"
    }
}

suspend fun SecureData.saveRealmIds(realmIds: List<String>) = transactionAsync { it.setRealmIds(realmIds) }

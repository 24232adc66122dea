package com.brivador.android.catshark

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.brivador.android.catshark.fragments.KioskFragment

/**
 * Launcher activity: hosts one screen at a time in activity_layout_content and keeps the values
 * the kiosk page stores.
 */
class MainActivity : AppCompatActivity() {

    private val storage by lazy { getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After a re-creation the fragment manager restores the screen that was shown.
        if (savedInstanceState == null) {
            startFragment(KioskFragment::class.java, null)
        }
    }

    /** Replaces the shown screen with a new [fragmentClass] built with [args]. */
    fun startFragment(fragmentClass: Class<out Fragment>, args: Bundle?) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_layout_content, fragmentClass, args)
            .commit()
    }

    fun getStoragePreference(key: String): String? = storage.all[key]?.toString()

    fun getBooleanStoragePreference(key: String): Boolean = getStoragePreference(key).toBoolean()

    fun saveStoragePreference(key: String, value: String?) = storage.edit().putString(key, value).apply()

    fun saveStoragePreference(key: String, value: Boolean) = storage.edit().putBoolean(key, value).apply()

    fun removeStoragePreference(key: String) = storage.edit().remove(key).apply()

    fun clearAllStoragePreferences() = storage.edit().clear().apply()

    /** Every stored value as a string, by key. */
    fun getAllStoragePreferences(): Map<String, String> = storage.all.mapValues { it.value.toString() }

    companion object {
        const val STORAGE_NAME = "kiosk_storage"
    }
}

/*
 * Keeps billing flags in the private SharedPreferences file billing and forwards events to
 * analytics when an instance is given.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The subscription state in the app's preferences: STATUS (NOT, TRIAL or PAID) and IS_FREE.
 */
object BillingPrefs {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("billing", Context.MODE_PRIVATE)

    fun saveString(key: String, value: String, context: Context) {
        // apply updates memory at once and writes to disk later, so reads right after see the
        // value.
        prefs(context).edit().putString(key, value).apply()
    }

    fun saveBoolean(key: String, value: Boolean, context: Context) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /**
     * An unsaved key reads as false.
     */
    fun getBoolean(key: String, context: Context): Boolean = prefs(context).getBoolean(key, false)

    fun logEvent(analytics: FirebaseAnalytics?, name: String) {
        analytics?.logEvent(name, null)
    }
}

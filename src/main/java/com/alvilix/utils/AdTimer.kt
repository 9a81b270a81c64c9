/*
 * Persists three ad timing values as integers in a private SharedPreferences file, with defaults
 * of 15, 15 and 45 when a key is missing. Each setter writes through the one shared editor and
 * commits synchronously, so the next getter sees the new value.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

open class AdTimer(val _context: Context) {

    private val PRIVATE_MODE: Int = 0

    private val pref: SharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    private val editor: SharedPreferences.Editor = pref.edit()

    var initialTime: Int
        get() = pref.getInt(INITIAL_TIME, 15)
        set(time) {
            editor.putInt(INITIAL_TIME, time)
            editor.commit()
        }

    var failTime: Int
        get() = pref.getInt(FAIL_TIMER, 15)
        set(time) {
            editor.putInt(FAIL_TIMER, time)
            editor.commit()
        }

    var secondaryTime: Int
        get() = pref.getInt(SECONDARY_TIME, 45)
        set(time) {
            editor.putInt(SECONDARY_TIME, time)
            editor.commit()
        }

    init {
        editor.apply()
    }

    /**
     * Removes every key in this preference file, so all three getters fall back to their defaults.
     */
    fun clearTimer() {
        editor.clear()
        editor.commit()
    }

    companion object {
        private const val PREF_NAME = "KNB-Ads-Timer"
        private const val INITIAL_TIME = "initial_time"
        private const val FAIL_TIMER = "fail_time"
        private const val SECONDARY_TIME = "secondary_time"
    }
}

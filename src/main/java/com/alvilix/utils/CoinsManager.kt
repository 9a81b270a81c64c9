/*
 * Keeps a coin balance as an integer in its own private SharedPreferences file, defaulting to 0
 * when unset; assigning coins commits the value synchronously.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

open class CoinsManager(val _context: Context) {

    private val PRIVATE_MODE: Int = 0

    private val pref: SharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    private val editor: SharedPreferences.Editor = pref.edit()

    var coins: Int
        get() = pref.getInt(COINS, 0)
        set(coins) {
            editor.putInt(COINS, coins)
            editor.commit()
        }

    init {
        editor.apply()
    }

    /**
     * Wipes the whole file, so coins reads 0 afterwards.
     */
    fun clearSettings() {
        editor.clear()
        editor.commit()
    }


    companion object {

        private const val PREF_NAME = "ESWT-Coins"
        private const val COINS = "coins"
    }
}

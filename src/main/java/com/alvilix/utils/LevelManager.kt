/*
 * Stores two boolean level flags in the private SharedPreferences file "AWT-Levels" and reads them
 * on demand, defaulting to false when a key is absent. Each setter and clearSettings commits
 * synchronously through the one editor created at construction.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

open class LevelManager(val _context: Context) {
    private val PRIVATE_MODE = 0
    private val pref: SharedPreferences
    private val editor: SharedPreferences.Editor

    // Check for level4 pref
    var level4: Boolean
        get() = pref.getBoolean(LEVEL4, false)
        set(on) {
            // The editor is shared, so any change already staged on it is written out together
            // with this commit.
            editor.putBoolean(LEVEL4, on)
            editor.commit()
        }

    // Check for level5 pref
    var level5: Boolean
        get() = pref.getBoolean(LEVEL5, false)
        set(on) {
            editor.putBoolean(LEVEL5, on)
            editor.commit()
        }


    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
        editor.apply()
    }

    fun clearSettings() {
        // clear removes every key in the file, not just the two level flags, so both getters
        // return false afterwards.
        editor.clear()
        editor.commit()
    }

    companion object {

        // SharedPref file name
        private val PREF_NAME = "AWT-Levels"

        // level4
        private val LEVEL4 = "level4"

        // level5
        private val LEVEL5 = "level5"
    }
}

/*
 * Reads and writes app settings in one private SharedPreferences file through typed properties.
 * Each getter reads its key with a default for a missing value. Each setter puts the value through
 * one shared editor and commits it synchronously, so it is on disk when the setter returns.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * open allows subclasses; inside this class, _context is used only to open the preferences file.
 */
open class SettingsManager(val _context: Context) {

    private val PRIVATE_MODE = 0
    private val pref: SharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    /**
     * One editor is reused by every setter; since each earlier change was already committed, each
     * commit writes just the new key.
     */
    private val editor: SharedPreferences.Editor = pref.edit()

    init {
        // Nothing has been put yet, so this apply has no changes to write.
        editor.apply()
    }

    /**
     * Default 1. MyUtils.setBackgroundSound treats 0 as silence and 1 as AssetData.getBGSound(0),
     * so a fresh install plays that sound.
     */
    var bgSound: Int
        get() = pref.getInt(BACKGROUND_SOUND, 1)
        set(sound) {
            editor.putInt(BACKGROUND_SOUND, sound)
            editor.commit()
        }

    var soundLevel: Int
        get() = pref.getInt(SOUND_LEVEL, 0)
        set(level) {
            editor.putInt(SOUND_LEVEL, level)
            editor.commit()
        }

    var textStyle: Int
        get() = pref.getInt(TEXT_STYLE, 1)
        set(color) {
            editor.putInt(TEXT_STYLE, color)
            editor.commit()
        }

    var soundHint: Boolean
        get() = pref.getBoolean(SOUND_HINT, true)
        set(on) {
            editor.putBoolean(SOUND_HINT, on)
            editor.commit()
        }

    var trainSound: Boolean
        get() = pref.getBoolean(TRAIN_SOUND, true)
        set(on) {
            editor.putBoolean(TRAIN_SOUND, on)
            editor.commit()
        }

    var imageHint: Boolean
        get() = pref.getBoolean(IMAGE_HINT, true)
        set(on) {
            editor.putBoolean(IMAGE_HINT, on)
            editor.commit()
        }

    /**
     * getString returns the default when the key is missing, so the !! can only fail if a null
     * string was stored.
     */
    var font: String
        get() = pref.getString(FONT, "source_sans_pro.otf")!!
        set(font) {
            editor.putString(FONT, font)
            editor.commit()
        }

    var fontName: String
        get() = pref.getString(FONT_NAME, "Montessori Font")!!
        set(font) {
            editor.putString(FONT_NAME, font)
            editor.commit()
        }

    /**
     * Removes every key in one commit, so all getters fall back to their defaults.
     */
    fun clearSettings() {
        editor.clear()
        editor.commit()
    }

    companion object {
        private val PREF_NAME = "ESWT-settings"
        private val FONT = "font"
        private val FONT_NAME = "fontName"
        private val SOUND_HINT = "soundHint"
        private val IMAGE_HINT = "imageHint"
        private val TRAIN_SOUND = "trainSound"
        private val TEXT_STYLE = "textStyle"
        private val SOUND_LEVEL = "soundLevel"
        private val BACKGROUND_SOUND = "backgroundSound"

    }

}

package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

open class SettingsManager(val _context: Context) {

    private val PRIVATE_MODE = 0
    /**
     * A single file named by PREF_NAME holds all settings; mode 0 keeps it private to the app.
     */
    private val pref: SharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    /**
     * One editor is shared by every setter, so pending edits from any setter are written by the
     * next commit.
     */
    private val editor: SharedPreferences.Editor = pref.edit()

    init {
        // Applies an empty edit; it has no effect on the stored values.
        editor.apply()
    }

    fun setBgSound(sound: Int) {
        editor.putInt(BACKGROUND_SOUND, sound)
        // commit writes synchronously and blocks the calling thread until disk I/O finishes.
        editor.commit()
    }

    fun getBgSound(): Int {
        // Default 1 means background sound number 1 plays on first run; 0 would mean silence.
        return pref.getInt(BACKGROUND_SOUND, 1)
    }

    fun setSoundLevel(level: Int) {
        editor.putInt(SOUND_LEVEL, level)
        editor.commit()
    }

    fun getSoundLevel(): Int {
        return pref.getInt(SOUND_LEVEL, 0)
    }

    fun getTextStyle(): Int {
        return pref.getInt(TEXT_STYLE, 1)
    }

    fun setTextStyle(color: Int) {
        editor.putInt(TEXT_STYLE, color)
        editor.commit()
    }

    fun setSoundHint(on: Boolean) {
        editor.putBoolean(SOUND_HINT, on)
        editor.commit()
    }

    fun getSoundHint(): Boolean {
        return pref.getBoolean(SOUND_HINT, true)
    }

    fun setTrainSound(on: Boolean) {
        editor.putBoolean(TRAIN_SOUND, on)
        editor.commit()
    }

    fun getTrainSound(): Boolean {
        return pref.getBoolean(TRAIN_SOUND, true)
    }

    fun setImageHint(on: Boolean) {
        editor.putBoolean(IMAGE_HINT, on)
        editor.commit()
    }

    fun getImageHint(): Boolean {
        return pref.getBoolean(IMAGE_HINT, true)
    }

    fun setFont(font: String) {
        editor.putString(FONT, font)
        editor.commit()
    }

    fun getFont(): String {
        // The stored value is an asset file name, and FONT_NAME keeps the display name; the two
        // setters must be called together to stay in step.
        return pref.getString(FONT, "source_sans_pro.otf")!!
    }

    fun setFontName(font: String) {
        editor.putString(FONT_NAME, font)
        editor.commit()
    }

    fun getFontName(): String {
        return pref.getString(FONT_NAME, "Montessori Font")!!
    }

    fun clearSettings() {
        // Removes every key, so every getter falls back to its default value.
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

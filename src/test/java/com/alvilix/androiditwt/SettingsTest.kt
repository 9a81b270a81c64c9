/*
 * Robolectric tests of the settings dialog opened from the play screen's settings button. Each
 * test works the dialog's views and checks the value stored by SettingsManager together with its
 * effect. The effects checked are the background tune in BGMediaPlayerManager's private player
 * (read by reflection), the alarm volume, the sounds Host records, or the letters' case and
 * typeface. Game.close runs after every test.
 */
package com.alvilix.androiditwt

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.alvilix.dialogs.SettingsDialog
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.MyUtils
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.VolumeControl
import com.rey.material.widget.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun close() = Game.close()

    /**
     * A getter, so each read makes a new SettingsManager and sees what the dialog has just stored.
     */
    private val settings get() = SettingsManager(RuntimeEnvironment.getApplication())

    private fun open(play: WordsTrainPlay) = Game.dialog(play, R.id.settings_button, SettingsDialog.TAG)

    /** The background tune now playing, read from the app's own player. */
    private fun music(): MediaPlayer? = BGMediaPlayerManager::class.java.getDeclaredField("mediaPlayer")
        .also { it.isAccessible = true }.get(BGMediaPlayerManager.getInstance()) as MediaPlayer?

    private fun letters(play: WordsTrainPlay) = play.lettersList.joinToString("") { it.text }

    @Test
    fun openingShowsTheStoredSettings() {
        settings.apply { bgSound = 2; trainSound = false; textStyle = 2; fontName = "Serif"; soundLevel = 2 }
        val dialog = open(Game.play())
        // bgSound 2 selects music_2 alone, and trainSound false leaves train_sound unselected. The
        // picture hints, not set here, show as selected.
        assertEquals(listOf(false, false, true, false), listOf(R.id.music_off, R.id.music_1, R.id.music_2, R.id.music_3).map { dialog.findViewById<View>(it).isSelected })
        assertEquals(listOf(false, true, true), listOf(R.id.train_sound, R.id.image_visible, R.id.image_sound).map { dialog.findViewById<View>(it).isSelected })
        assertTrue(dialog.findViewById<View>(R.id.wt_text_small).isSelected && !dialog.findViewById<View>(R.id.wt_text_caps).isSelected)
        assertEquals("Serif", dialog.findViewById<TextView>(R.id.language_button).text.toString())
        val slider = dialog.findViewById<Slider>(R.id.volume_slider)
        val max = (RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)).getStreamMaxVolume(AudioManager.STREAM_ALARM)
        // The slider spans 0 to half the alarm maximum by integer division, so a maximum of 7
        // gives 3; it sits at the stored level of 2.
        assertEquals(listOf(0f, (max / 2).toFloat(), 2f), listOf(slider.minValue.toFloat(), slider.maxValue.toFloat(), slider.exactValue))
    }

    @Test
    fun musicButtonsStopOrPlayTheChosenTuneInALoop() {
        val play = Game.play()
        assertTrue(music()!!.isPlaying)
        val dialog = open(play)
        dialog.click(R.id.music_off)
        assertEquals(0, settings.bgSound)
        assertNull(music())
        dialog.click(R.id.music_3)
        assertEquals(3, settings.bgSound)
        // isLooping reports what was requested, since ShadowTunePlayer records the request but
        // plays a tune only once.
        assertTrue(music()!!.isPlaying && music()!!.isLooping)
        val tune = music()
        dialog.click(R.id.music_3)
        // Clicking the tune that is already chosen keeps the same player object.
        assertTrue(music() === tune)
        assertTrue(dialog.findViewById<View>(R.id.music_3).isSelected && !dialog.findViewById<View>(R.id.music_off).isSelected)
        Game.close()
        assertNull(music())
    }

    @Test
    fun trainSoundAndHintsToggleAndTakeEffect() {
        val play = Game.play()
        val first = String(play.word)
        val dialog = open(play)
        dialog.click(R.id.train_sound)
        dialog.click(R.id.image_sound)
        dialog.click(R.id.image_visible)
        assertEquals(listOf(false, false, false), listOf(settings.trainSound, settings.soundHint, settings.imageHint))
        assertFalse(dialog.findViewById<View>(R.id.train_sound).isSelected)
        // INVISIBLE rather than GONE, so the hidden word container keeps its place in the layout.
        assertEquals(View.INVISIBLE, play.findViewById<View>(R.id.word_container).visibility)
        dialog.click(R.id.image_visible)
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.word_container).visibility)
        Host.sounds.clear()
        play.findViewById<View>(R.id.word_image).performClick()
        Game.spellRight(play)
        Host.idle(9000)
        assertNotEquals(first, String(play.word))
        // With train sound and sound hint off, neither the picture tap nor the change of word
        // records a picture, departure or arrival sound.
        assertFalse(Host.sounds.any { it == "imageClicked" || it.startsWith("playDeparture") || it.startsWith("playArrival") })
    }

    @Test
    fun aChosenFontIsStoredAndDrawsTheLetters() {
        val play = Game.play()
        val before = play.lettersList[0].typeface
        val dialog = open(play)
        dialog.click(R.id.language_button)
        val menu = (play.supportFragmentManager.findFragmentByTag(SettingsDialog.TAG) as SettingsDialog).fontMenu!!
        // Picks the font menu's entry at position 1, with no item view; the pick stores the file
        // dejavu_serif.ttf under the name Serif.
        menu.menuListView.performItemClick(null, 1, 0)
        Host.idle(100)
        assertEquals(listOf("dejavu_serif.ttf", "Serif"), listOf(settings.font, settings.fontName))
        assertEquals("Serif", dialog.findViewById<TextView>(R.id.language_button).text.toString())
        // Compared by identity: each letter must now hold a new Typeface object.
        assertTrue(play.lettersList.all { it.typeface !== before })
    }

    @Test
    fun theSliderStoresTheLevelAndSetsTheAlarmVolume() {
        val play = Game.play()
        // Level and volume both start at 2, so a drop to 0 shows that the touch took effect.
        settings.soundLevel = 2
        MyUtils.setVolume(play, 2)
        val slider = open(play).findViewById<Slider>(R.id.volume_slider)
        val volume = VolumeControl.getInstance(play)
        val time = SystemClock.uptimeMillis()
        val y = slider.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same moment, 2 pixels in from the slider's left edge at
            // mid-height, make a tap at the low end of the track.
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 2f, y, 0))
            Host.idle(50)
        }
        Host.idle(500)
        assertEquals(listOf(0, 0), listOf(settings.soundLevel, volume.getLevel(AudioManager.STREAM_ALARM)))
    }

    @Test
    fun textStyleSwitchesTheLettersCaseAtOnce() {
        val play = Game.play()
        assertEquals(String(play.word).length, letters(play).length)
        assertEquals(letters(play).uppercase(), letters(play))
        val dialog = open(play)
        dialog.click(R.id.wt_text_small)
        assertEquals(2, settings.textStyle)
        // textStyle 2 turns the shown letters to lower case at once, and textStyle 1 brings the
        // capitals back.
        assertEquals(letters(play).lowercase(), letters(play))
        dialog.click(R.id.wt_text_caps)
        assertEquals(1, settings.textStyle)
        assertEquals(letters(play).uppercase(), letters(play))
    }
}

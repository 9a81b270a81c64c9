/*
 * Robolectric tests of the title screen. They cover the start button's departure and the later
 * launch of the play screen, the two-press back exit, the alarm volume capped for the game and
 * restored at close, and the train's return when the play screen is left. Game.close runs after
 * every test.
 */
package com.alvilix.androiditwt

import android.media.AudioManager
import android.view.View
import com.alvilix.utils.VolumeControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TitleTest {

    @After
    fun close() = Game.close()

    @Test
    fun startSendsTheEngineOffAndOpensThePlayScreenWhenItHasLeft() {
        val title = Game.title()
        title.findViewById<View>(R.id.start_button).performClick()
        // Start records only the departure sound and disables itself; a back press during the
        // departure shows no toast and does not finish the screen.
        assertEquals(listOf("playDepartureSound"), Host.sounds)
        assertFalse(title.findViewById<View>(R.id.start_button).isEnabled)
        title.onBackPressed()
        assertTrue(ShadowToast.shownToastCount() == 0 && !title.isFinishing)
        Host.idle(6000)
        // Six seconds later, the play screen has been started for a result.
        assertEquals(WordsTrainPlay::class.java.name, shadowOf(title).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun backTwiceWithinASecondLeaves() {
        val title = Game.title()
        title.onBackPressed()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exit_message), ShadowToast.getTextOfLatestToast())
        assertFalse(title.isFinishing)
        title.onBackPressed()
        assertTrue(title.isFinishing)
    }

    @Test
    fun aLoudVolumeIsLoweredForTheGameAndRestoredAtCloseAndAQuietOneIsKept() {
        val app = RuntimeEnvironment.getApplication()
        val volume = VolumeControl.getInstance(app)
        // limit is half the alarm maximum by integer division: with a maximum of 7 it is 3, so
        // level 4 drops to 3 for the game and returns to 4 at close.
        val limit = volume.getMaxLevel(AudioManager.STREAM_ALARM) / 2
        volume.setVolumeLevel(AudioManager.STREAM_ALARM, limit + 1)
        Game.title()
        assertEquals(limit, volume.getLevel(AudioManager.STREAM_ALARM))
        Game.close()
        assertEquals(limit + 1, volume.getLevel(AudioManager.STREAM_ALARM))
        // The level saved above is an earlier session's now.
        volume.setVolumeLevel(AudioManager.STREAM_ALARM, limit)
        Game.title()
        Game.close()
        // A level already at the limit is left as it is.
        assertEquals(limit, volume.getLevel(AudioManager.STREAM_ALARM))
    }

    @Test
    fun homeSendsThePlayTrainOffAndTheTitleScreenBringsItsTrainBack() {
        val title = Game.title()
        val play = Game.play(title)
        Host.sounds.clear()
        // Frames wait for the clock: the smoke repeats until the screen is destroyed.
        ShadowChoreographer.setPaused(true)
        play.findViewById<View>(R.id.home_button).performClick()
        play.onBackPressed()
        Host.idle(6000)
        assertTrue(play.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(play).resultCode)
        Game.leave(play)
        ShadowChoreographer.setPaused(false)
        shadowOf(title).receiveResult(play.intent, shadowOf(play).resultCode, null)
        // The start button stays disabled until the train is back. The sounds then hold one
        // departure and one arrival, so the back press after home started no second departure.
        assertFalse(title.findViewById<View>(R.id.start_button).isEnabled)
        Host.idle(6000)
        assertEquals(listOf("playDepartureSound", "playArrivalSound"), Host.sounds)
        assertTrue(title.findViewById<View>(R.id.start_button).isEnabled)
    }
}

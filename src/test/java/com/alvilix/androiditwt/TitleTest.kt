package com.alvilix.androiditwt

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TitleTest {

    @After
    fun close() = Game.close()

    @Test
    fun startSendsTheEngineOffAndOpensThePlayScreenWhenItHasLeft() {
        val title = Game.title()
        title.findViewById<View>(R.id.start_button).performClick()
        assertEquals(listOf("playDepartureSound"), Host.sounds)
        assertFalse(title.findViewById<View>(R.id.start_button).isEnabled)
        title.onBackPressed()
        assertTrue(ShadowToast.shownToastCount() == 0 && !title.isFinishing)
        Host.idle(6000)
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
}

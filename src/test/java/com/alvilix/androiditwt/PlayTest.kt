/*
 * Robolectric tests of the play screen, WordsTrainPlay, driven through the Game and Host helpers.
 * Each test opens the screen, spells, places or drags letters or taps the picture, and lets time
 * pass with Host.idle. It then checks the coins in CoinsManager, the static matchedBoxes count, or
 * the carriage and letter tags. Game.close runs after every test.
 */
package com.alvilix.androiditwt

import android.view.View
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.LevelManager
import com.alvilix.utils.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayTest {

    @After
    fun close() = Game.close()

    /**
     * A getter, so each read builds a new CoinsManager and sees the value stored at that moment.
     */
    private val coins get() = CoinsManager(RuntimeEnvironment.getApplication()).coins

    @Test
    fun rightWordPaysTenTimesLevelAndBringsTheNextWord() {
        val play = Game.play()
        assertEquals(3, play.dabbasList.size)
        assertTrue(play.findViewById<View>(R.id.word_container).alpha > 0.9f)
        val first = String(play.word)
        Game.spellRight(play)
        // From the default store, one right word leaves 10 coins, checked at 2.5 seconds; the next
        // word is checked 6 seconds after that.
        Host.idle(2500)
        assertEquals(10, coins)
        assertEquals("10", play.findViewById<android.widget.Button>(R.id.coins_button).text.toString())
        Host.idle(6000)
        assertNotEquals(first, String(play.word))
        assertEquals(3, play.word.size)
    }

    @Test
    fun wrongWordCostsFiveTimesLevelOnlyOnTheFirstTry() {
        // 100 falls to 95 on the first wrong try. Refresh then clears the placed letters, and a
        // second wrong try leaves 95 and the same word.
        CoinsManager(RuntimeEnvironment.getApplication()).coins = 100
        val play = Game.play()
        val word = String(play.word)
        Game.spellWrong(play)
        Host.idle(3000)
        assertEquals(95, coins)
        play.findViewById<View>(R.id.refresh_button).performClick()
        Host.idle(1500)
        assertEquals(0, WordsTrainPlay.matchedBoxes)
        Game.spellWrong(play)
        Host.idle(3000)
        assertEquals(95, coins)
        assertEquals(word, String(play.word))
    }

    @Test
    fun movingAPlacedLetterFreesItsCarriage() {
        val play = Game.play()
        val letter = Game.letterFor(play, 0)
        Game.place(play, letter, 0)
        assertEquals(1, WordsTrainPlay.matchedBoxes)
        // Moving the letter to box 1 keeps the count at 1 but unfixes carriage 0; dragging it off
        // to (0, 0) then drops the count to 0.
        Game.place(play, letter, 1)
        assertEquals(1, WordsTrainPlay.matchedBoxes)
        assertFalse((play.dabbasList[0].tag as DabaModel).isFixed)
        Game.drag(letter, 0f, 0f)
        Host.idle(1500)
        assertEquals(0, WordsTrainPlay.matchedBoxes)
        assertFalse((letter.tag as LetterModel).isAdjust)
    }

    @Test
    fun movingARepeatedLetterFreesOnlyTheCarriageItLeaves() {
        LevelManager(RuntimeEnvironment.getApplication()).apply { level4 = true; level5 = true }
        val play = Game.play()
        // Every word of level 5 has a repeated letter.
        Game.chooseLevel(play, 4)
        val word = String(play.word)
        // second is the first index whose letter also occurs earlier in the word: for a word like
        // BOOK it is 2, first is 1 and other is 0.
        val second = word.indices.first { word.indexOf(word[it]) < it }
        val first = word.indexOf(word[second])
        val other = word.indices.first { it != first && it != second }
        Game.place(play, Game.letterFor(play, first), first)
        Game.place(play, Game.letterFor(play, second), second)
        Game.place(play, Game.letterFor(play, second), other)
        assertEquals(listOf(true, false, true), listOf(first, second, other).map { (play.dabbasList[it].tag as DabaModel).isFixed })
        assertEquals(2, WordsTrainPlay.matchedBoxes)
    }

    @Test
    fun pictureTapSaysTheWordOnlyWhileTheSoundHintIsOn() {
        val play = Game.play()
        Host.sounds.clear()
        play.findViewById<View>(R.id.word_image).performClick()
        assertEquals(listOf("imageClicked"), Host.sounds)
        // The change made through a new SettingsManager applies to the open screen, so the second
        // tap records nothing.
        SettingsManager(play).soundHint = false
        play.findViewById<View>(R.id.word_image).performClick()
        assertEquals(listOf("imageClicked"), Host.sounds)
    }
}

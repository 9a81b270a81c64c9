/*
 * Robolectric tests of the play screen's hint button and level menu: what a hint costs and plays,
 * when too few coins refuse it, how choosing or finishing a level changes the word length, and
 * that a locked level opens the unlock dialog. Coins are stored through CoinsManager before
 * Game.play, so the screen starts with them. Sounds are read from Host.sounds, which records the
 * app method that created each media player.
 */
package com.alvilix.androiditwt

import android.view.View
import com.alvilix.dialogs.InAppDialog
import com.alvilix.models.LetterModel
import com.alvilix.utils.CoinsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HintLevelTest {

    @After
    fun close() = Game.close()

    /**
     * A getter, so each read builds a CoinsManager over the coins stored at that moment.
     */
    private val coinsManager get() = CoinsManager(RuntimeEnvironment.getApplication())

    @Test
    fun hintSpellsTheWordAndCostsFiveTimesLevelOncePerWord() {
        coinsManager.coins = 20
        val play = Game.play()
        // Cleared after Game.play so that only the hint's sounds are compared.
        Host.sounds.clear()
        play.findViewById<View>(R.id.hint_button).performClick()
        Host.idle(4000)
        // Three letter sounds, one per carriage of the 3-letter level-1 word, then the completion
        // sound.
        assertEquals(listOf("playLetterSound", "playLetterSound", "playLetterSound", "onCompletion"), Host.sounds)
        // 20 − 15 = 5, which is five times level 1.
        assertEquals(15, coinsManager.coins)
        assertTrue(play.lettersList.none { (it.tag as LetterModel).isAdjust })
        play.findViewById<View>(R.id.hint_button).performClick()
        Host.idle(4000)
        // A second hint for the same word charges nothing more.
        assertEquals(15, coinsManager.coins)
    }

    @Test
    fun hintIsRefusedWithOneCoin() {
        // One coin is below the 5 a level-1 hint costs.
        coinsManager.coins = 1
        val play = Game.play()
        Host.sounds.clear()
        play.findViewById<View>(R.id.hint_button).performClick()
        Host.idle(4000)
        assertEquals(play.getString(R.string.no_coin_for_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), Host.sounds)
        assertEquals(1, coinsManager.coins)
    }

    @Test
    fun anotherLevelDealsAWordOfItsLength() {
        val play = Game.play()
        // Menu position 1 is level 2, whose words have 4 letters.
        Game.chooseLevel(play, 1)
        assertEquals(2, WordsTrainPlay.level)
        assertEquals(4, play.word.size)
        assertEquals(4, play.dabbasList.size)
    }

    @Test
    fun aLevelChosenWhileAHintRunsLetsTheNextHintRun() {
        coinsManager.coins = 100
        val play = Game.play()
        play.findViewById<View>(R.id.hint_button).performClick()
        Game.chooseLevel(play, 1)
        Host.sounds.clear()
        play.findViewById<View>(R.id.hint_button).performClick()
        Host.idle(5000)
        // Four letter sounds show that the hint ran in full for the new level-2 word, even though
        // the first hint had not finished when the level changed.
        assertEquals(List(4) { "playLetterSound" } + "onCompletion", Host.sounds)
    }

    @Test
    fun lockedLevelIsRefusedAndOpensTheUnlockDialog() {
        val play = Game.play()
        // Position 3 is level 4, which is locked here, so the level stays 1 and the 3-letter word
        // stays.
        Game.chooseLevel(play, 3)
        assertEquals(1, WordsTrainPlay.level)
        assertEquals(3, play.word.size)
        assertTrue(play.supportFragmentManager.findFragmentByTag(InAppDialog.TAG) is InAppDialog)
    }

    @Test
    fun theLastWordOfALengthMovesToTheNextLevel() {
        val play = Game.play()
        // Four spelled words finish level 1. Each 9 s idle lets the next word arrive.
        repeat(4) {
            Game.spellRight(play)
            Host.idle(9000)
        }
        assertEquals(2, WordsTrainPlay.level)
        assertEquals(4, play.word.size)
    }
}

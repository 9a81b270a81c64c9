/*
 * Robolectric tests of the unlock and purchase screens. They cover spending coins in InAppDialog
 * to unlock levels 4 and 5, what happens when the game reaches a locked or an unlocked level 4,
 * the parents' gate in front of buying, and InApp granting the purchase only when the test billing
 * client reports it owned. Coins and unlocked levels are stored through CoinsManager and
 * LevelManager before the play screen opens. After each test the screens are closed and
 * setOwnedForTest is called with no product, since one test marks a product owned.
 */
package com.alvilix.androiditwt

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alvilix.dialogs.InAppDialog
import com.alvilix.events.RxEvent
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.LevelManager
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InAppTest {

    @After
    fun close() {
        Game.close()
        BillingClient.setOwnedForTest()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These getters build a new manager on each read, so the stored values are current.
     */
    private val coinsManager get() = CoinsManager(app)
    private val levels get() = LevelManager(app)

    /**
     * The remove-ads button opens InAppDialog; this returns its Dialog once it is shown.
     */
    private fun open(play: WordsTrainPlay) = Game.dialog(play, R.id.remove_ads, InAppDialog.TAG)

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The dialog's coin line as the app formats it; for example, collected(5200) puts 5200 into
     * the collected_coins text.
     */
    private fun collected(coins: Int) = String.format(app.getString(R.string.collected_coins), coins)

    @Test
    fun unlockingLevel4Takes5000CoinsAndOpensTheLevel() {
        // 5200 − 5000 for level 4 leaves the 200 checked below.
        coinsManager.coins = 5200
        val play = Game.play()
        val dialog = open(play)
        assertEquals(collected(5200), dialog.text(R.id.coin_info))
        dialog.click(R.id.level4_unlock_button)
        assertEquals(200, coinsManager.coins)
        assertTrue(levels.level4)
        assertEquals(String.format(app.getString(R.string.successful_unlock), app.getString(R.string.level4)), ShadowToast.getTextOfLatestToast())
        // The used unlock button is disabled and relabelled, and the play screen's coin counter
        // already shows 200.
        assertFalse(dialog.findViewById<View>(R.id.level4_unlock_button).isEnabled)
        assertEquals(listOf(app.getString(R.string.unlocked), collected(200), "200"),
            listOf(dialog.text(R.id.level4_unlock_button), dialog.text(R.id.coin_info), play.findViewById<TextView>(R.id.coins_button).text.toString()))
        dialog.click(R.id.cancel_button)
        assertNull(play.supportFragmentManager.findFragmentByTag(InAppDialog.TAG))
        // Position 3, refused while level 4 was locked, now switches to level 4 with 6-letter
        // words.
        Game.chooseLevel(play, 3)
        assertEquals(4, WordsTrainPlay.level)
        assertEquals(6, play.word.size)
    }

    @Test
    fun unlocksNeedTheirCoinsAndLevel5NeedsLevel4() {
        // One coin short of level 4's 5000.
        coinsManager.coins = 4999
        val play = Game.play()
        val dialog = open(play)
        dialog.click(R.id.level4_unlock_button)
        assertEquals(String.format(app.getString(R.string.low_coin_warning), app.getString(R.string.level4)), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(4999, false), listOf(coinsManager.coins, levels.level4))
        // There are enough coins, but level 5 is refused until level 4 is unlocked.
        coinsManager.coins = 7500
        dialog.click(R.id.level5_unlock_button)
        assertEquals(app.getString(R.string.level_warning), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(7500, false), listOf(coinsManager.coins, levels.level5))
        // Level 4 takes 5000 of the 7500, leaving 2500, which is too few for level 5.
        dialog.click(R.id.level4_unlock_button)
        dialog.click(R.id.level5_unlock_button)
        assertEquals(String.format(app.getString(R.string.low_coin_warning), app.getString(R.string.level5)), ShadowToast.getTextOfLatestToast())
        // Back to 7500, the full price of level 5, so the balance ends at 0.
        coinsManager.coins = 7500
        dialog.click(R.id.level5_unlock_button)
        assertEquals(listOf(0, true, true), listOf(coinsManager.coins, levels.level4, levels.level5))
        dialog.click(R.id.cancel_button)
        val again = open(play)
        // A reopened dialog reads the stored unlocks, so both buttons start disabled.
        assertFalse(again.findViewById<View>(R.id.level4_unlock_button).isEnabled || again.findViewById<View>(R.id.level5_unlock_button).isEnabled)
        assertEquals(app.getString(R.string.unlocked), again.text(R.id.level5_unlock_button))
    }

    /** Plays level 3 to its last word, after which the game moves to level 4. */
    private fun finishLevel3(): WordsTrainPlay {
        val play = Game.play()
        // Position 2 is level 3; four spelled words finish it.
        Game.chooseLevel(play, 2)
        repeat(4) {
            Game.spellRight(play)
            Host.idle(9000)
        }
        return play
    }

    @Test
    fun anUnlockedLevel4IsPlayedWhenTheGameReachesIt() {
        levels.level4 = true
        val play = finishLevel3()
        assertEquals(4, WordsTrainPlay.level)
        assertEquals(6, play.word.size)
        assertNull(play.supportFragmentManager.findFragmentByTag(InAppDialog.TAG))
    }

    @Test
    fun aLockedLevel4StopsTheTrainAtTheUnlockDialog() {
        val play = finishLevel3()
        assertTrue(play.supportFragmentManager.findFragmentByTag(InAppDialog.TAG) is InAppDialog)
        // The 5-letter level-3 word stays while the unlock dialog is up.
        assertEquals(5, play.word.size)
    }

    @Test
    fun buyAsksTheParentsGateThenOpensThePurchase() {
        val play = Game.play()
        open(play).click(R.id.buy_button)
        val gate = ShadowDialog.getLatestDialog()
        // A birth year old enough to pass the gate's age check, which the More Apps tests place at
        // 13 to 100 years.
        gate.findViewById<EditText>(R.id.pinGroup).setText("2000")
        Host.idle(100)
        assertFalse(gate.isShowing)
        assertEquals(InApp::class.java.name, shadowOf(play).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePurchaseIsGrantedOnlyWhenTheStoreReportsItBought() {
        lateinit var unpaid: InApp
        // With nothing owned, opening InApp publishes no purchase event and starts no screen.
        assertTrue(Game.published(RxEvent.AppPurchaseEvent::class.java) { unpaid = Game.open(InApp::class.java); Host.idle(500) }.isEmpty())
        assertNull(shadowOf(unpaid).nextStartedActivity)

        // Marks the product owned in the test billing client, so the next InApp finds it at setup.
        BillingClient.setOwnedForTest("com.alvilix.androiditwt.producta")
        lateinit var paid: InApp
        assertEquals(1, Game.published(RxEvent.AppPurchaseEvent::class.java) { paid = Game.open(InApp::class.java); Host.idle(500) }.size)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congrats"))
        val restart = shadowOf(paid).nextStartedActivity
        assertEquals(WordsTrain::class.java.name, restart.component!!.className)
        // NEW_TASK with CLEAR_TASK drops the old screens, so the title screen starts afresh with
        // the purchase.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)

        val play = Game.play()
        // The new play screen sees the purchase: the ad controls are gone and the banner is not
        // visible.
        assertTrue(WordsTrainPlay.isPurchased)
        assertEquals(listOf(View.GONE, View.GONE), listOf(play.findViewById<View>(R.id.remove_ads).visibility, play.findViewById<View>(R.id.ad_button).visibility))
        assertFalse(play.findViewById<View>(R.id.bannerAd).visibility == View.VISIBLE)
        // Position 4 is level 5. With the purchase it opens with no unlock dialog, and its words
        // have 7 letters.
        Game.chooseLevel(play, 4)
        assertEquals(7, play.word.size)
        assertNull(play.supportFragmentManager.findFragmentByTag(InAppDialog.TAG))
    }
}

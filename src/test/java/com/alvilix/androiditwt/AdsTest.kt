/*
 * Robolectric tests of what the title and play screens do with ads. They cover the timings fetched
 * from the ad-timer stub server, the banner hiding and coming back, interstitial gating by delay,
 * the rewarded-video button and its coins, and the video and in-app dialogs. Most tests reach the
 * play screen through title(), which starts the stub servers and clears the stored timer first, so
 * the checked values come from the server and not from an earlier test. Game.close tears down the
 * opened screens after each test.
 */
package com.alvilix.androiditwt

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.alvilix.dialogs.VideoAdDialog
import com.alvilix.servers.AdsTimerServer
import com.alvilix.utils.AdTimer
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.MyUtils
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @After
    fun close() = Game.close()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These are getters, not stored values: each read builds a new AdTimer or CoinsManager, so it
     * sees what the app has saved by then.
     */
    private val timer get() = AdTimer(app)
    private val coins get() = CoinsManager(app).coins

    /** The title screen with the ad-timer server up, once its timings (20, 10, 40 s) are stored. */
    private fun title(): WordsTrain {
        Host.startServers()
        // Clearing first makes the wait below prove that the server's value arrived, not one left
        // behind.
        timer.clearTimer()
        val title = Game.title()
        // Polls in real time, up to Host.waitFor's default 10 s, because the timing fetch lands
        // asynchronously.
        Host.waitFor { timer.initialTime == 20 }
        return title
    }

    @Test
    fun adTimingsComeFromTheServerAtStart() {
        title()
        assertEquals(listOf(20, 10, 40), listOf(timer.initialTime, timer.failTime, timer.secondaryTime))
    }

    @Test
    fun aBodyThatIsNotTheTimingsListKeepsTheTimer() {
        Host.startServers()
        timer.clearTimer()
        val settings = AdsTimerServer.settings
        // Serves the catalogue body, a JSON document that is not the timings list. The finally
        // block restores the real file for later tests.
        AdsTimerServer.settings = Paths.get("stubs", "server", "catalogue.json")
        try {
            Game.title()
            // done() always returns false, so this waits the full 2 s for a response that should
            // change nothing.
            Host.waitFor(2000) { false }
        } finally {
            AdsTimerServer.settings = settings
        }
        // These are the timer's values after clearTimer when no server timings overwrote them.
        assertEquals(listOf(15, 15, 45), listOf(timer.initialTime, timer.failTime, timer.secondaryTime))
    }

    @Test
    fun theBannerShowsAndComesBackAfterFailTimeWhenItFailsOrCloses() {
        val play = Game.play(title())
        val banner = play.findViewById<View>(R.id.bannerAd)
        assertEquals(View.VISIBLE, banner.visibility)
        val listener = play.findViewById<AdView>(R.id.adView).adListener
        // A load failure and a user close run the same checks in turn, and the second starts from
        // the banner the first brought back.
        for (report in listOf({ listener.onAdFailedToLoad(3) }, { listener.onAdClosed() })) {
            report()
            assertEquals(View.INVISIBLE, banner.visibility)
            // Still hidden 9 s after the report and visible again at 10.5 s, which brackets the 10
            // s failTime.
            Host.idle(9000)
            assertEquals(View.INVISIBLE, banner.visibility)
            Host.idle(1500)
            assertEquals(View.VISIBLE, banner.visibility)
        }
    }

    @Test
    fun anInterstitialShowsOnADroppedLetterOnlyAfterItsDelays() {
        val play = Game.play(title())
        Game.place(play, Game.letterFor(play, 0), 0)
        // The first drop comes before the 20 s initialTime has passed, so no interstitial yet.
        assertFalse(WordsTrainPlay.shouldShowAds)
        Host.idle(20_000)
        assertTrue(WordsTrainPlay.shouldShowAds)
        Game.place(play, Game.letterFor(play, 1), 1)
        assertFalse(WordsTrainPlay.shouldShowAds)
        // A drop with the flag up lowers it again; then the 40 s secondaryTime sets the next wait.
        Host.idle(40_000)
        assertTrue(WordsTrainPlay.shouldShowAds)
        Game.place(play, Game.letterFor(play, 2), 2)
        assertTrue(WordsTrainPlay.shouldShowAds)
    }

    @Test
    fun aWatchedVideoPays100CoinsOnceAndTheButtonWaitsForTheNextOne() {
        val play = Game.play(title())
        val button = play.findViewById<View>(R.id.ad_button)
        assertTrue(button.isEnabled)
        button.performClick()
        Host.idle(2000)
        // One finished video pays 100 coins and disables the button until the next video.
        assertEquals(100, coins)
        assertFalse(button.isEnabled)
        button.performClick()
        // The service reports a video closed before its reward.
        MobileAds.getRewardedVideoAdInstance(play).rewardedVideoAdListener.onRewardedVideoAdClosed()
        Host.idle(2000)
        assertEquals(100, coins)
        // About 20 s later the button is enabled again, and the early close has added nothing.
        Host.idle(20_000)
        assertTrue(button.isEnabled)
    }

    @Test
    fun theVideoButtonTappedBeforeBillingHasReportedShowsNothing() {
        Game.title()
        // Built by hand instead of through Game.play, so the screen skips the title's start
        // button. It is destroyed here because Game.close only destroys screens opened through
        // Game.open.
        val screen = Robolectric.buildActivity(WordsTrainPlay::class.java).create().start().resume()
        screen.get().findViewById<View>(R.id.ad_button).performClick()
        Host.idle(2000)
        assertEquals(0, coins)
        screen.pause().stop().destroy()
    }

    @Test
    fun theVideoDialogsWatchShowsTheVideoAndCancelCloses() {
        val play = Game.play()
        // Cancel runs first and watch second, so the coin count goes from 0 to 100 within one
        // test.
        for ((button, paid) in listOf(R.id.cancel_button to 0, R.id.watch_button to 100)) {
            VideoAdDialog.show(play)
            Host.idle(500)
            (play.supportFragmentManager.findFragmentByTag(VideoAdDialog.TAG) as VideoAdDialog).dialog!!.findViewById<View>(button).performClick()
            Host.idle(2000)
            assertNull(play.supportFragmentManager.findFragmentByTag(VideoAdDialog.TAG))
            assertEquals(paid, coins)
        }
    }

    @Test
    fun theInAppAlertsBuyOpensThePurchaseAndCancelCloses() {
        val play = Game.play()
        // Negative, then positive; only the positive button should start InApp.
        for ((button, opens) in listOf(DialogInterface.BUTTON_NEGATIVE to false, DialogInterface.BUTTON_POSITIVE to true)) {
            MyUtils.inAppAlert(play)
            val alert = ShadowDialog.getLatestDialog() as AlertDialog
            alert.getButton(button).performClick()
            Host.idle(100)
            assertFalse(alert.isShowing)
            // nextStartedActivity removes the activity it returns, so each round sees only what
            // its own click started.
            assertEquals(opens, shadowOf(play).nextStartedActivity?.component?.className == InApp::class.java.name)
        }
    }
}

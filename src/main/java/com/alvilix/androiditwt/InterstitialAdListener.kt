/*
 * On interstitial failure or close, switches the shared shouldShowAds flag off and passes
 * scheduleAdTimer a runnable that turns it back on and retries the load; closing also resumes
 * background music.
 */
package com.alvilix.androiditwt

import com.google.android.gms.ads.AdListener
import com.alvilix.utils.BGMediaPlayerManager

class InterstitialAdListener(val play: WordsTrainPlay) : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {

        WordsTrainPlay.shouldShowAds = false
        play.scheduleAdTimer(play.adTimer.failTime, InterstitialAdFailedRunnable(this))
        super.onAdFailedToLoad(errorCode)

    }

    override fun onAdClosed() {
        BGMediaPlayerManager.getInstance().resume()
        WordsTrainPlay.shouldShowAds = false
        play.scheduleAdTimer(play.adTimer.secondaryTime, InterstitialAdClosedRunnable(this))
        super.onAdClosed()
    }
}

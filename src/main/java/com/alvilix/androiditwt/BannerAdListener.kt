/*
 * Reacts to banner ad events on the play screen: a loaded ad shows the bannerAd layout, while a
 * closed or failed ad hides it and hands a retry runnable to scheduleAdTimer with
 * adTimer.failTime.
 */
package com.alvilix.androiditwt

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.ads.AdListener
import com.alvilix.utils.MyUtils

class BannerAdListener(val play: WordsTrainPlay) : AdListener() {

    override fun onAdClosed() {
        super.onAdClosed()
        MyUtils.hideBanner(play.findViewById<ConstraintLayout>(R.id.bannerAd))
        play.scheduleAdTimer(play.adTimer.failTime, BannerAdClosedRunnable(this))
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        MyUtils.showBanner(play.findViewById<ConstraintLayout>(R.id.bannerAd))
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        super.onAdFailedToLoad(errorCode)
        MyUtils.hideBanner(play.findViewById<ConstraintLayout>(R.id.bannerAd))
        play.scheduleAdTimer(play.adTimer.failTime, BannerAdFailedRunnable(this))
    }
}

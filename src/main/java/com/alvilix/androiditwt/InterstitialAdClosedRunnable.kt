/*
 * Runnable that retries the interstitial load, then re-enables ads.
 */
package com.alvilix.androiditwt

class InterstitialAdClosedRunnable(val listener: InterstitialAdListener) : Runnable {

    override fun run() {

        listener.play.retryAdLoad()
        WordsTrainPlay.shouldShowAds = true
    }
}

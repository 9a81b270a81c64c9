/*
 * Runnable that re-enables ads first, then retries the interstitial load.
 */
package com.alvilix.androiditwt

class InterstitialAdFailedRunnable(val listener: InterstitialAdListener) : Runnable {

    override fun run() {

        WordsTrainPlay.shouldShowAds = true
        listener.play.retryAdLoad()
    }
}

/*
 * Singleton runnable that turns the shared shouldShowAds flag back on.
 */
package com.alvilix.androiditwt

object EnableAdsRunnable : Runnable {
    override fun run() {
        WordsTrainPlay.shouldShowAds = true
    }

}

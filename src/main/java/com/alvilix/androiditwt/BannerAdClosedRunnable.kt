/*
 * Runnable asking the listener's play screen to retry the banner load.
 */
package com.alvilix.androiditwt

class BannerAdClosedRunnable(val listener: BannerAdListener) : Runnable {

    override fun run() {
        listener.play.retryBannerAdLoad()
    }
}

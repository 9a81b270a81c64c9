/*
 * Runnable calling retryBannerAdLoad on the play screen held by its listener.
 */
package com.alvilix.androiditwt

class BannerAdFailedRunnable(val listener: BannerAdListener) : Runnable {

    override fun run() {
        listener.play.retryBannerAdLoad()
    }
}

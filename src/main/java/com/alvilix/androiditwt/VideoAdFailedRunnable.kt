/*
 * Runnable calling reloadRewardedVideoAd on the play screen held by its listener.
 */
package com.alvilix.androiditwt

class VideoAdFailedRunnable(val listener: VideoAdListener) : Runnable {

    override fun run() {
        listener.play.reloadRewardedVideoAd()
    }
}

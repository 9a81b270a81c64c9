/*
 * Runnable that asks the play screen to reload the rewarded video.
 */
package com.alvilix.androiditwt

class VideoAdClosedRunnable(val listener: VideoAdListener) : Runnable {

    override fun run() {
        listener.play.reloadRewardedVideoAd()
    }
}

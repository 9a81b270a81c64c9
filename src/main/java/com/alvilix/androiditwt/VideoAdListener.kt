package com.alvilix.androiditwt

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder

import androidx.appcompat.widget.AppCompatImageButton

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.Constants

/**
 * Fades and disables the ad button while no rewarded video is loaded, and grants coins only when a
 * reward was earned.
 */
class VideoAdListener(val play: WordsTrainPlay) : RewardedVideoAdListener {

    override fun onRewardedVideoAdClosed() {
        val pvh1 = PropertyValuesHolder.ofFloat("alpha", 0.2f)
        val animation1 = ObjectAnimator.ofPropertyValuesHolder(play.findViewById<AppCompatImageButton>(R.id.ad_button), pvh1)
        animation1.duration = 100
        animation1.start()
        // The button is disabled at once, even though the fade takes 100 ms.
        play.findViewById<AppCompatImageButton>(R.id.ad_button).isEnabled = false

        // Coins are given only if onRewarded ran before the close, and the flag is cleared so one
        // reward pays out only once.
        if (WordsTrainPlay.isVideoRewarded) {
            play.updateCoins(Constants.VIDEO_COINS_REWARD)
            WordsTrainPlay.isVideoRewarded = false
        }
        BGMediaPlayerManager.getInstance().resume()
        // The next video load waits initialTime after a close.
        play.scheduleVideoAdTimer(play.adTimer.initialTime, VideoAdClosedRunnable(this))
    }

    override fun onRewardedVideoAdLeftApplication() {
        // Called when the user has left the app.
    }

    override fun onRewardedVideoAdOpened() {
        // Called when the ad is displayed on the screen.
    }

    override fun onRewarded(reward: RewardItem) {
        // Only marks the reward; the coins are paid when the ad closes.
        WordsTrainPlay.isVideoRewarded = true
    }

    override fun onRewardedVideoStarted() {
        // Called when the reward video has started playing.
    }

    override fun onRewardedVideoAdLoaded() {
        // Called when the ad is loaded and ready to be displayed.

        val pvh1 = PropertyValuesHolder.ofFloat("alpha", 1f)
        val animation1 = ObjectAnimator.ofPropertyValuesHolder(play.findViewById<AppCompatImageButton>(R.id.ad_button), pvh1)
        animation1.duration = 1000
        animation1.start()
        play.findViewById<AppCompatImageButton>(R.id.ad_button).isEnabled = true
    }

    override fun onRewardedVideoCompleted() {
        // Called when the reward video has been completed.
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {

        // A failed load is retried after failTime.
        play.scheduleVideoAdTimer(play.adTimer.failTime, VideoAdFailedRunnable(this))
    }
}

package com.alvilix.androiditwt

import android.animation.Animator
import android.view.ViewGroup

import com.ilmasoft.aspectratioimageview.AspectRatioImageView

/**
 * Hides the cloud and takes it off the screen once its animation ends; cancel and repeat leave it
 * untouched.
 */
class CloudArrivalAnimListener(val cloudView: AspectRatioImageView) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator?) {
        cloudView.alpha = 0f
        (cloudView.parent as? ViewGroup)?.removeView(cloudView)
    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }
}

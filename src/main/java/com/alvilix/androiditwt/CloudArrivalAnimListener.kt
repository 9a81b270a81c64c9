package com.alvilix.androiditwt

import android.animation.Animator

import com.ilmasoft.aspectratioimageview.AspectRatioImageView

/**
 * Hides the cloud once its arrival animation ends; cancel and repeat leave its alpha untouched.
 */
class CloudArrivalAnimListener(val cloudView: AspectRatioImageView) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator?) {
        cloudView.alpha = 0f
    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }
}

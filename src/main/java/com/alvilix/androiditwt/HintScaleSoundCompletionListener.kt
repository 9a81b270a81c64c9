/*
 * Ends the hint's object-sound step by calling hintStep2 on the play screen.
 */
package com.alvilix.androiditwt

import android.media.MediaPlayer

class HintScaleSoundCompletionListener(val listener: HintScaleAnimListener) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {

        listener.play.hintStep2()
    }


}

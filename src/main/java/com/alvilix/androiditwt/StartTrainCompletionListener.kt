/*
 * Singleton completion listener whose onCompletion body is empty.
 */
package com.alvilix.androiditwt

import android.media.MediaPlayer

object StartTrainCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) { }
}

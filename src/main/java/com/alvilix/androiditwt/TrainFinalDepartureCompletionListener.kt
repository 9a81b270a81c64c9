/*
 * Singleton completion listener; playback end triggers no action here.
 */
package com.alvilix.androiditwt

import android.media.MediaPlayer

object TrainFinalDepartureCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {}
}

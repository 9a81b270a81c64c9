/*
 * Completion callback that takes no action when its playback ends.
 */
package com.alvilix.androiditwt

import android.media.MediaPlayer

object SetNextWordCompletionListener : MediaPlayer.OnCompletionListener{
    override fun onCompletion(mp: MediaPlayer?) { }
}

package com.alvilix.androiditwt

import android.media.MediaPlayer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The host's media player: Robolectric's, except that a tune plays once instead of looping, as the
 * shadow restarting a loop can keep the main looper busy for ever.
 */
@Implements(MediaPlayer::class)
class ShadowTunePlayer : ShadowMediaPlayer() {

    @Implementation
    override fun setLooping(looping: Boolean) {
    }
}

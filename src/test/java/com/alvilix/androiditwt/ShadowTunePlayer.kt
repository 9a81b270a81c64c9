package com.alvilix.androiditwt

import android.media.MediaPlayer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The host's media player: Robolectric's, except that a tune plays once instead of looping, as the
 * shadow restarting a loop can keep the main looper busy for ever; isLooping tells what was asked.
 */
@Implements(MediaPlayer::class)
class ShadowTunePlayer : ShadowMediaPlayer() {

    private var loop = false

    @Implementation
    override fun setLooping(looping: Boolean) {
        // Only recorded; not passing it on to Robolectric's player is what keeps the tune from
        // looping.
        loop = looping
    }

    @Implementation
    override fun isLooping() = loop
}

/*
 * Plays one looping background track at a time through a single MediaPlayer owned by a lazily
 * created shared instance. Every play call stops and releases any current player, then builds a
 * new one on the alarm audio channel, prepares it synchronously and starts it, so a new track
 * always replaces the previous one. Raw bytes are played by writing them to a cache file and
 * giving the player its descriptor. After stop the field is null, so pause, resume and setVolume
 * do nothing until the next play.
 */
package com.alvilix.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnErrorListener
import android.net.Uri
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class BGMediaPlayerManager {

    // ---------------------------------------------------------------------------------------------
    // region Fields
    // ---------------------------------------------------------------------------------------------

    private var mediaPlayer: MediaPlayer? = null

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region Methods
    // ---------------------------------------------------------------------------------------------

    @Throws(IOException::class)
    fun play(context: Context, uri: Uri, errorListener: OnErrorListener) {
        // Delegates with no completion listener; this overload lets callers pass only an error
        // listener.
        play(context, uri, null, errorListener)
    }

    @JvmOverloads
    @Throws(IOException::class)
    fun play(context: Context,
             uri: Uri,
             completionListener: OnCompletionListener? = null,
             errorListener: OnErrorListener? = null) {
        // The old player is released before a new one is created, so this manager never runs two
        // tracks at once and the previous native player is freed.
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.reset()
            it.release()
            mediaPlayer = null
        }

        mediaPlayer = MediaPlayer()

        // API 21 and later take AudioAttributes; older releases accept only a stream type, and
        // both route to the alarm channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer?.setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build())
        } else {
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_ALARM)
        }
        //set data source of uri

        mediaPlayer?.setDataSource(context, uri)

        //prepare mediaPlayer, we have to prepare for music data source
        mediaPlayer?.prepare()

        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)

        //set looping
        mediaPlayer?.isLooping = true
        //start MediaPlayer
        mediaPlayer?.start()
    }

    @JvmOverloads
    fun play(context: Context,
             byteArray: ByteArray,
             completionListener: OnCompletionListener? = null,
             errorListener: OnErrorListener? = null) {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.reset()
            it.release()
            mediaPlayer = null
        }

        mediaPlayer = MediaPlayer()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer?.setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build())
        } else {
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_ALARM)
        }

        //set deleteonexit to the temporary file
        val tempFile = File.createTempFile("tmp_bg", "mp3", context.cacheDir).apply {
            // deleteOnExit is a fallback; the file is also deleted explicitly after the player has
            // taken its descriptor.
            deleteOnExit()
        }

        //create a FileOutputStream for tempfile
        FileOutputStream(tempFile).use {
            // All bytes are written before the file is reopened for reading, so the player never
            // reads a partial file.
            try {
                it.write(byteArray)
            } finally {
                it.close()
            }
        }
        //create a FileInputStream for the tempfile

        FileInputStream(tempFile).use {
            mediaPlayer?.setDataSource(it.fd)
            //prepare mediaPlayer, we have to prepare for music data source
            mediaPlayer?.prepare()
            mediaPlayer!!.setOnCompletionListener(completionListener)
            mediaPlayer!!.setOnErrorListener(errorListener)
            // Here playback starts before looping is switched on, whereas the Uri overload sets
            // looping first.
            mediaPlayer?.start()
            mediaPlayer?.isLooping = true
            it.close()
        }
        // The player keeps its own descriptor, so the cache file is not needed any more.
        tempFile.delete()
        // Logs the prepared track length in milliseconds.
        Log.e("Duration", "Track: " + mediaPlayer!!.duration)
    }

    /**
     * Stops only if playing, then resets and releases, leaving the field null so a later play
     * starts fresh.
     */
    fun stop() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                //stop MediaPlayer
                it.stop()
            }
            it.reset()
            it.release()
            mediaPlayer = null
        }
    }

    fun pause() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.pause()
            }
        }
    }

    /**
     * Restarts a paused player; does nothing after stop because the field is then null.
     */
    fun resume() {
        mediaPlayer?.let {
            if (!it.isPlaying) {
                it.start()
            }
        }
    }

    /**
     * Applies one gain to both left and right channels; MediaPlayer expects values from 0.0 to
     * 1.0.
     */
    fun setVolume(volume: Float) {
        mediaPlayer?.setVolume(volume, volume)
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region Object
    // ---------------------------------------------------------------------------------------------

    companion object {
        private var manager: BGMediaPlayerManager? = null

        /**
         * Creates the manager on the first call and returns that same one afterwards, so all
         * callers share one player.
         */
        fun getInstance(): BGMediaPlayerManager {
            if (manager == null) {
                manager = BGMediaPlayerManager()
            }
            return manager!!
        }
    }

    // endregion

}

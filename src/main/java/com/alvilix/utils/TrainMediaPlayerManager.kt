/*
 * Plays one sound at a time through a single shared MediaPlayer, taking either a raw resource id
 * or bytes that are first written to a cache file. Every play call and stop first stops, resets
 * and releases any player already held, then nulls the field, so each new sound cuts off the last
 * one. Callers reach the shared instance through getInstance.
 */
package com.alvilix.utils

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class TrainMediaPlayerManager {

    private var mediaPlayer: MediaPlayer? = null

    companion object {
        /**
         * Created on the first getInstance call and then reused by every later call.
         */
        private var manager: TrainMediaPlayerManager? = null

        fun getInstance(): TrainMediaPlayerManager {
            if (manager == null) {
                manager = TrainMediaPlayerManager()
            }

            return manager!!
        }
    }

    /**
     * Java-friendly overload that passes an error listener without a completion listener.
     */
    fun play(context: Context, resId: Int, errorListener: MediaPlayer.OnErrorListener) {
        play(context, resId, null, errorListener)
    }

    @JvmOverloads
    fun play(
        context: Context, resId: Int, completionListener: MediaPlayer.OnCompletionListener? =
            null, errorListener: MediaPlayer.OnErrorListener? = null
    ) {
        // Releasing the held player before creating a new one is what makes a second play call
        // replace the sound still playing.
        mediaPlayer?.run {
            if (isPlaying) {
                stop()
            }
            reset()
            release()
        }
        mediaPlayer = null
        mediaPlayer = MediaPlayer.create(context.applicationContext, resId)
        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)
        mediaPlayer!!.start()
    }

    @JvmOverloads
    fun play(
        context: Context, byteArray: ByteArray, completionListener: MediaPlayer.OnCompletionListener? =
            null, errorListener: MediaPlayer.OnErrorListener? = null
    ) {

        mediaPlayer?.run {
            if (isPlaying) {
                stop()
            }
            reset()
            release()
        }
        mediaPlayer = null
        // create temp file that will hold byte array
        val tempMp3: File = File.createTempFile("train_tmp_word", "mp3", context.cacheDir)
        val fos = FileOutputStream(tempMp3)
        try {
            fos.write(byteArray)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            fos.close()
            // Deleted once prepared below; this covers a write that failed.
            tempMp3.deleteOnExit()
        }
        val fis = FileInputStream(tempMp3)

        // Built empty rather than through create, because the source is a file descriptor that
        // must be set and prepared before start.
        mediaPlayer = MediaPlayer()
        try {
            mediaPlayer?.setDataSource(fis.fd)
            mediaPlayer?.prepare()
        } finally {
            // Closing the stream after prepare() is enough here: prepare() has already read the
            // source, and the player keeps its own reference to the descriptor, so the file can go.
            fis.close()
            tempMp3.delete()
        }
        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)
        mediaPlayer?.start()
        Log.e("Duration", "Track: ${mediaPlayer!!.duration}")
    }

    /**
     * Does nothing to a null player; afterwards the next play builds a fresh player.
     */
    fun stop() {
        mediaPlayer?.run {
            if (isPlaying) {
                stop()
            }
            reset()
            release()
        }
        mediaPlayer = null
    }
}

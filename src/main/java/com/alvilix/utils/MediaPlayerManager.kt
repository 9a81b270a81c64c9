/*
 * Keeps at most one MediaPlayer alive and plays either a raw resource or an in-memory audio byte
 * array with it. Each play call first stops, resets and releases the current player before
 * creating the next one, so starting a sound cuts off the one before it. stop performs the same
 * teardown without starting anything. getInstance hands out one lazily created shared manager,
 * though the constructor is also public.
 */
package com.alvilix.utils

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class MediaPlayerManager {
    private var mediaPlayer: MediaPlayer? = null

    /**
     * This overload lets callers pass only an error listener; it forwards null as the completion
     * listener to the full overload.
     */
    fun play(context: Context, resId: Int, errorListener: MediaPlayer.OnErrorListener) {
        play(context, resId, null, errorListener)
    }

    @JvmOverloads
    fun play(
        context: Context,
        resId: Int,
        completionListener: MediaPlayer.OnCompletionListener? = null,
        errorListener: MediaPlayer.OnErrorListener? = null
    ) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // MediaPlayer.create returns an already prepared player, so start can follow at once. It
        // returns null when the resource cannot be opened, and the !! on the next line then throws
        // NullPointerException.
        mediaPlayer = MediaPlayer.create(context.applicationContext, resId)
        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)
        mediaPlayer!!.start()
    }

    @JvmOverloads
    fun play(
        context: Context,
        byteArray: ByteArray,
        completionListener: MediaPlayer.OnCompletionListener? = null,
        errorListener: MediaPlayer.OnErrorListener? = null
    ) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // The player reads the audio from a temporary file in the cache directory
        val file = File.createTempFile("tmp_word", "mp3", context.cacheDir)
        val output = FileOutputStream(file)
        try {
            output.write(byteArray)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            output.close()
            // This is only a fallback, because the file is deleted explicitly once prepare has
            // run.
            file.deleteOnExit()
        }
        val inputStream = FileInputStream(file)
        mediaPlayer = MediaPlayer()
        try {
            mediaPlayer?.setDataSource(inputStream.fd)
            // prepare is synchronous, so the duration is known once it returns. If it throws, the
            // exception propagates after the cleanup, and mediaPlayer is left holding an
            // unprepared player.
            mediaPlayer?.prepare()
        } finally {
            // The player keeps its own descriptor, so the stream and the file can go, even when
            // the bytes could not be played.
            inputStream.close()
            file.delete()
        }
        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)
        mediaPlayer?.start()
        // The duration is logged in milliseconds.
        Log.e("Duration", "Track: " + mediaPlayer!!.duration)

    }

    /**
     * After this, a later play call builds a new player. When no player exists, the call does
     * nothing.
     */
    fun stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    companion object {
        private var manager: MediaPlayerManager? = null


        // Here is the accessor, namely, the static function that access
        // our singleton...
        fun getInstance(): MediaPlayerManager {
                // The first call creates the manager, and later calls return that same object.
                if (manager == null) {
                    manager = MediaPlayerManager()
                }
                return manager!!
            }
    }
}

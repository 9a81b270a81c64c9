/*
 * After a matched letter's sound ends, checks word completion only once every box holds a letter.
 */
package com.alvilix.androiditwt

import android.media.MediaPlayer

class MatchedLetterCompletionListener(private val listener: TouchListener) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {

        if (WordsTrainPlay.matchedBoxes == WordsTrainPlay.totalBoxes) {
            listener.play.checkWordIsCompleted()
        }
    }
}

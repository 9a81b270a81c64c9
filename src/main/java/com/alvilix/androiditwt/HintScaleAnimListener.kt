/*
 * Steps through the letter hint: each finished sound advances the shared hintIndex and hints the
 * next letter, and once every letter is done the object's sound plays, whose end calls hintStep2.
 */
package com.alvilix.androiditwt

import android.media.MediaPlayer

import com.alvilix.utils.AssetData
import com.alvilix.utils.MediaPlayerManager

class HintScaleAnimListener(val play: WordsTrainPlay) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {

        // Past the list size, e.g. a fourth completion for three letters, neither branch runs.
        WordsTrainPlay.hintIndex++
        if (WordsTrainPlay.hintIndex < play.lettersList.size) {
            play.hintNextLetter(WordsTrainPlay.hintIndex)
        } else if (WordsTrainPlay.hintIndex == play.lettersList.size){

            // All letters hinted: play the object's sound before the next hint step
            MediaPlayerManager.getInstance().play(play, AssetData.getObjectSound(WordsTrainPlay.index), HintScaleSoundCompletionListener(this))
        }
    }


}

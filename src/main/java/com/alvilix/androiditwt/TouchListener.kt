/*
 * Lets a letter button be dragged onto the word's boxes: down records the touch offset and raises
 * the view, move follows the finger, and up either locks the letter onto the first matching box or
 * sends it back to its start. The offsets dX and dY are stored on the play screen, so each drag
 * relies on ACTION_DOWN setting them before any move.
 */
package com.alvilix.androiditwt

import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.alvilix.models.LetterModel

class TouchListener(val play: WordsTrainPlay) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Offset from finger to view corner: view x 100 with raw x 130 gives -30, so a raw
                // x of 150 places the view at 120.
                play.dX = view.x - event.rawX
                play.dY = view.y - event.rawY
                ViewCompat.setElevation(view, play.resources.getDimension(R.dimen.grid_4))
                view.bringToFront()
                view.invalidate()
                view.requestLayout()
            }

            // A zero duration makes the view jump to the finger with no easing.
            MotionEvent.ACTION_MOVE -> view.animate()
                .x(event.rawX + play.dX)
                .y(event.rawY + play.dY)
                .setDuration(0)
                .start()

            MotionEvent.ACTION_UP -> {

                var checkFlag = false
                for (i in 0 until WordsTrainPlay.totalBoxes) {
                    if (play.checkMatchDaba(view, play.dabbasList[i])) {
                        checkFlag = true

                        // Ads start only when not purchased, currently allowed, and the word is
                        // not yet complete.
                        if (!WordsTrainPlay.isPurchased && WordsTrainPlay.shouldShowAds && WordsTrainPlay.matchedBoxes != WordsTrainPlay.totalBoxes) {
                            play.initializeAdsTask()
                        }

                        val letter = view.tag as LetterModel

                        play.playLetterSound(letter.letter.toString(), MatchedLetterCompletionListener(this))
                        break
                    }
                }

                if (!checkFlag) {
                    val letter = view.tag as LetterModel

                    // A letter dragged out of its box frees that box again
                    if (letter.isAdjust) {
                        WordsTrainPlay.matchedBoxes = WordsTrainPlay.matchedBoxes - 1
                        letter.isAdjust = false
                        val letterBtn = view as AppCompatButton
                        // indexOf finds the letter's first position, so repeated letters get the
                        // same color back.
                        letterBtn.setTextColor(play.colorsList[play.word.indexOf(letter.letter!!)])
                        letterBtn.background = ContextCompat.getDrawable(play, R.drawable.letter_bg_box)
                        play.resetDabba(letter)
                    }

                    play.letterPositionAnim(view, letter.initX, letter.initY)
                }
            }
            else -> {}
        }
        // Returning true on ACTION_DOWN keeps the move and up events coming to this listener.
        return true
    }
}

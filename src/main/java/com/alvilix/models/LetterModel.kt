/*
 * Holds a letter with its index, its current and initial x/y positions and an adjust flag. equals
 * returns false unless other is this very instance, and then compares the letters ignoring case.
 */
package com.alvilix.models

class LetterModel(letter: Char?, index: Int?) {
    var letter: Char? = null
    var x: Float = 0f
    var y: Float = 0f
    var initX: Float = 0f
    var initY: Float = 0f
    var isAdjust: Boolean = false
    var index: Int? = null

    init {
        this.letter = letter
        this.index = index
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            this.letter!!.equals(other.letter!!, ignoreCase = true)
        } else false
    }
}

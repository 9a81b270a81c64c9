/*
 * Pairs a letter and its index with the LetterModel dropped onto it, its button and a fixed flag,
 * which starts false.
 */
package com.alvilix.models

import androidx.appcompat.widget.AppCompatButton

class DabaModel(letter: Char?, index: Int?) {
    var letter: Char? = null
    var index: Int? = null
    var letterDropped: LetterModel? = null
    var letterBox: AppCompatButton? = null
    var isFixed: Boolean = false

    init {
        this.letter = letter
        this.index = index
    }
}

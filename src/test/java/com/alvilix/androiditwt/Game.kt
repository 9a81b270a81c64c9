package com.alvilix.androiditwt

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.alvilix.models.LetterModel
import com.alvilix.utils.AssetData
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Plays the game as a child would: from the title screen, dragging letters with the finger. */
object Game {

    /**
     * Every screen opened through open(), kept so that close() can tear it down.
     */
    private val screens = ArrayList<ActivityController<*>>()

    /** Closes the screens a test opened, as leaving the app would; the game keeps its state in statics. */
    fun close() {
        // pause() and stop() can throw for a screen already past those states; destroy() still
        // runs.
        screens.forEach { runCatching { it.pause().stop() }; it.destroy() }
        screens.clear()
    }

    /** Destroys one finished screen, as Android does after finish(). */
    fun leave(activity: android.app.Activity) {
        // Throws NoSuchElementException for an activity not opened through open().
        screens.first { it.get() === activity }.also { screens.remove(it) }.pause().stop().destroy()
    }

    /** Starts a screen as Android would for the intent. */
    fun <T : android.app.Activity> open(screen: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(screen, intent).also { screens.add(it) }.setup().get()

    /** Taps a button of the play screen and returns the dialog it opens, once shown. */
    fun dialog(play: WordsTrainPlay, button: Int, tag: String): android.app.Dialog {
        play.findViewById<View>(button).performClick()
        Host.idle(500)
        // The tag must name a DialogFragment already shown; otherwise the cast or the !! fails.
        return (play.supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment).dialog!!
    }

    /** The events of a type that the app publishes on its bus while action runs. */
    fun <T : Any> published(type: Class<T>, action: () -> Unit): List<T> {
        val events = ArrayList<T>()
        // Only events published while action runs are collected; the subscription is disposed even
        // if action throws.
        val listening = com.alvilix.events.RxBus.listen(type).subscribe { events.add(it) }
        try {
            action()
        } finally {
            listening.dispose()
        }
        return events
    }

    /** Picks a level from the play screen's level menu and lets the new word arrive. */
    fun chooseLevel(play: WordsTrainPlay, position: Int) {
        // The menu is shown first so its list view exists. Positions start at 0, so position 1
        // picks level 2.
        play.levelMenu!!.showAsDropDown(play.findViewById(R.id.level_button))
        play.levelMenu!!.menuListView.performItemClick(null, position, 0)
        Host.idle(7000)
    }

    fun title(): WordsTrain {
        Host.registerMedia()
        val title = open(WordsTrain::class.java)
        // objectImages is the last array AssetData assigns, so once this read stops throwing,
        // every asset has loaded.
        Host.waitFor { runCatching { AssetData.getObjectImage(0) }.isSuccess }
        return title
    }

    /** Start on the title screen, then the play screen until its train has stopped. */
    fun play(title: WordsTrain = title()): WordsTrainPlay {
        title.findViewById<View>(R.id.start_button).performClick()
        Host.idle(6000)
        // The title starts the play screen for a result; Robolectric does not launch it, so its
        // intent is taken and opened here.
        val intent = shadowOf(title).nextStartedActivityForResult.intent
        val play = open(WordsTrainPlay::class.java, intent)
        Host.idle(6000)
        return play
    }

    fun drag(view: View, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        // Down at the view's own position, a move to the target, then up there after 20 ms; all
        // three share one event time.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.x, view.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, toY, 0))
        Host.idle(20)
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    /** Drops a letter onto carriage i, and lets its sound play and the letter settle. */
    fun place(play: WordsTrainPlay, letter: AppCompatButton, i: Int) {
        val train = play.findViewById<View>(R.id.train_container)
        val dabba = play.dabbasList[i]
        // Carriage coordinates are relative to the train container; adding its left and top places
        // them in the container's parent.
        drag(letter, dabba.x + train.left, dabba.y + train.top)
        Host.idle(1500)
    }

    /**
     * Throws NoSuchElementException if no letter has index i.
     */
    fun letterFor(play: WordsTrainPlay, i: Int) = play.lettersList.first { (it.tag as LetterModel).index == i }

    fun spellRight(play: WordsTrainPlay) {
        for (i in play.dabbasList.indices) place(play, letterFor(play, i), i)
    }

    /** Places the letters so that the word reads wrong: rotated by one carriage. */
    fun spellWrong(play: WordsTrainPlay) {
        val n = play.dabbasList.size
        val word = String(play.word)
        // Each carriage gets the next letter, e.g. "abc" reads "bca". A word equal to its own
        // rotation, such as "aaa", fails the require.
        val rotated = (0 until n).map { word[(it + 1) % n] }.joinToString("")
        require(rotated != word)
        for (i in 0 until n) place(play, letterFor(play, (i + 1) % n), i)
    }
}

fun android.app.Dialog.click(id: Int) {
    findViewById<View>(id).performClick()
    // Lets work posted by the click run.
    Host.idle(100)
}

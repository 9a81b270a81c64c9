/*
 * Launches the launcher activity WordsTrain and checks that it runs under App, that each
 * title-scene view is shown with a nonzero size, and which typeface the title uses.
 */
package com.alvilix.androiditwt

import android.view.View
import android.widget.TextView
import io.github.inflationx.calligraphy3.TypefaceUtils
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TitleScreenTest {

    @Test
    fun startsThroughAppAndShowsTheTitleScene() {
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out with real sizes.
        val activity = Robolectric.buildActivity(WordsTrain::class.java).setup().get()
        assertTrue(activity.application is App)
        for (id in listOf(R.id.train_engine, R.id.cloud, R.id.title_container, R.id.start_button, R.id.more_apps)) {
            val view = activity.findViewById<View>(id)
            assertTrue(view.isShown && view.width > 0 && view.height > 0)
        }
        // The default font that App gives Calligraphy.
        assertSame(TypefaceUtils.load(activity.assets, "fonts/source_sans_pro.otf"), activity.findViewById<TextView>(R.id.title).typeface)
    }
}

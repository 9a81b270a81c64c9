package com.alvilix.androiditwt

import com.alvilix.utils.AssetData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of the README's start command: starts the server replacements, launches the app as
 * Android would (App, then the launcher activity WordsTrain), lets the title scene run and writes a
 * picture of the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        Host.startServers()
        Host.registerMedia()
        val activity = Robolectric.buildActivity(WordsTrain::class.java).setup().get()
        // Asset images load in the background; getObjectImage throws until they are ready, so the
        // wait retries it.
        Host.waitFor { runCatching { AssetData.getObjectImage(0) }.isSuccess }
        // Three seconds for the title scene to run before the picture.
        Host.idle(3000)
        println("Title screen written to " + Host.screenshot(activity, "title.png").absolutePath)
    }
}

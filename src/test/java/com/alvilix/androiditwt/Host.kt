package com.alvilix.androiditwt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.alvilix.servers.AdsTimerServer
import com.alvilix.servers.CatalogueServer
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
import java.net.BindException
import java.time.Duration

/**
 * What Android and the servers would do for the app under Robolectric: the server replacements of
 * stubs/server, media that plays for a moment, time that passes, and a picture of the screen.
 */
object Host {

    /** The app's method that started each sound, in order. */
    val sounds = ArrayList<String>()

    private var catalogue: HttpServer? = null

    fun startServers() {
        // Each server starts in its own try, so one still bound from an earlier test does not keep
        // the other from starting.
        for (start in listOf({ catalogue = CatalogueServer.start() }, { AdsTimerServer.start() })) {
            try {
                start()
            } catch (alreadyRunning: BindException) {
            }
        }
    }

    /** The catalogue server goes down until startServers() is called again. */
    fun stopCatalogue() {
        // Needs a catalogue started by startServers(); a second call before a restart fails on the
        // null.
        catalogue!!.stop(0)
        catalogue = null
    }

    /**
     * Every sound the app plays is found and lasts 100 ms; the background tunes last a minute, so one
     * keeps playing through a test (ShadowTunePlayer plays it once instead of looping).
     */
    fun registerMedia() {
        var music = false
        sounds.clear()
        ShadowMediaPlayer.setCreateListener { _, _ ->
            val stack = Thread.currentThread().stackTrace
            // The flag is set from the stack when each player is created; the duration below reads
            // it from the player created last.
            music = stack.any { it.className.endsWith("BGMediaPlayerManager") }
            // Records the first app frame outside Host, which is the app method that created the
            // player.
            stack.firstOrNull { it.className.startsWith("com.alvilix.androiditwt") && !it.className.startsWith(Host::class.java.name) }?.let { sounds.add(it.methodName) }
        }
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(if (music) 60_000 else 100, 0) }
    }

    fun idle(millis: Long) {
        // Advances the main looper's clock and runs whatever falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Lets real time pass for background threads and the main looper until done() or the time is up. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean) {
        // Unlike idle(), real time passes here: each round sleeps 20 ms and then advances the
        // looper 20 ms.
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle(20)
        }
    }

    fun screenshot(activity: Activity, name: String): File {
        val decor = activity.window.decorView
        // The decor view must be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

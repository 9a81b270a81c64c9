/*
 * Loads a Drawable from an asset path and returns null when opening or reading fails; errors are
 * printed rather than thrown.
 */
package com.alvilix.utils

import android.content.Context
import android.graphics.drawable.Drawable
import java.io.IOException
import java.io.InputStream

object AssetReader {

    fun getDrawableFromAssets(context: Context, url: String): Drawable? {
        var drawable: Drawable? = null
        var stream: InputStream? = null
        try {
            stream = context.assets.open(url)
            drawable = Drawable.createFromStream(stream, null)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Runs whether or not decoding succeeded; stream stays null when open failed.
            try {
                stream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return drawable
    }
}

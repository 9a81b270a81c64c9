/*
 * Reads an asset that holds a Java-serialized array of byte arrays, and turns any one entry of
 * that array into a Bitmap.
 */
package com.alvilix.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.io.ObjectInputStream

class AssetDecoder {

    // ---------------------------------------------------------------------------------------------
    // region Object
    // ---------------------------------------------------------------------------------------------

    companion object {

        /**
         * The cast is checked at runtime, so a serialized object of another type throws
         * ClassCastException, and a class unknown to the app throws ClassNotFoundException.
         */
        @Throws(IOException::class, ClassNotFoundException::class)
        fun decode(context: Context, fileName: String): Array<ByteArray> {
            // The asset stream is closed once the object is read, or when reading fails.
            return context.assets.open(fileName).use { inputStream ->
                ObjectInputStream(inputStream).readUnshared() as Array<ByteArray>
            }
        }

        /**
         * Decodes one entry from decode's result, using its full length from offset 0.
         */
        fun convertToBitmap(image: ByteArray): Bitmap {
            return BitmapFactory.decodeByteArray(image, 0, image.size)
        }
    }

    // endregion
}

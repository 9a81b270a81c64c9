/*
 * Loads named asset files into arrays of byte arrays through AssetDecoder and serves single
 * entries by index through companion getters. Construction runs init, which decodes the files one
 * after another into arrays held in the companion object. A ClassNotFoundException or IOException
 * from one file is printed and does not stop the files after it. The getters read those shared
 * arrays directly, so any code can call them once an instance has been built.
 */
package com.alvilix.utils

import android.content.Context
import java.io.IOException

/**
 * Constructing AssetData loads every asset at once through init, so construct it before any getter
 * is called.
 */
class AssetData(internal var context: Context) {
    /**
     * Because construction runs init, a later public call to init() decodes all the files again
     * and replaces the shared arrays for every caller.
     */
    init {
        init()
    }

    /**
     * Each block decodes one file and assigns one companion array. When a decode fails, the error
     * is only printed, so that array keeps its earlier value, or stays unassigned on first
     * construction, in which case its getter throws.
     */
    fun init() {
        try {
            abcSounds = AssetDecoder.decode(context, "it_abc_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            happySounds = AssetDecoder.decode(context, "it_happy_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            sadSounds = AssetDecoder.decode(context, "it_sad_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            trainSounds = AssetDecoder.decode(context, "train_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            bgSounds = AssetDecoder.decode(context, "background_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            trainSounds = AssetDecoder.decode(context, "train_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            objectSounds = AssetDecoder.decode(context, "objects_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            objectImages = AssetDecoder.decode(context, "objects_images.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Backing arrays live in the companion, so every AssetData instance shares them and a later
         * construction overwrites them. Reading one before init has assigned it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var abcSounds: Array<ByteArray>
        private lateinit var happySounds: Array<ByteArray>
        private lateinit var sadSounds: Array<ByteArray>
        private lateinit var trainSounds: Array<ByteArray>
        private lateinit var bgSounds: Array<ByteArray>
        private lateinit var objectImages: Array<ByteArray>
        private lateinit var objectSounds: Array<ByteArray>

        /**
         * The index goes straight to the array, so any value outside 0 until the decoded count
         * throws ArrayIndexOutOfBoundsException. With three decoded sounds, for example, index 3
         * throws.
         */
        fun getABCSound(index: Int): ByteArray {
            return abcSounds[index]
        }

        fun getHappySound(index: Int): ByteArray {
            return happySounds[index]
        }

        fun getSadSound(index: Int): ByteArray {
            return sadSounds[index]
        }

        fun getTrainSound(index: Int): ByteArray {
            return trainSounds[index]
        }

        fun getBGSound(index: Int): ByteArray {
            return bgSounds[index]
        }


        fun getObjectSound(index: Int): ByteArray {
            return objectSounds[index]
        }

        fun getObjectImage(index: Int): ByteArray {
            return objectImages[index]
        }
    }
}

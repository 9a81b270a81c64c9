/*
 * Static helpers shared across the app: resource lookup by name, random numbers, a rounded shape
 * drawable, store links, a purchase prompt, view position and fade helpers, and sound control. The
 * sound helpers build a raw resource name from the current language, a mood word and a random
 * number from 1 to 6. They resolve that name with getRawID and pass the id to the
 * MediaPlayerManager singleton; background sound goes through BGMediaPlayerManager instead.
 */
package com.alvilix.utils

import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat

import com.alvilix.androiditwt.InApp
import com.alvilix.androiditwt.R

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat

/**
 * Holds only a companion object, so every helper is called as MyUtils.name without an instance.
 */
class MyUtils {

    companion object {

        /**
         * Resolves a name in the raw folder to its resource id with getIdentifier, which returns 0
         * when this package has no such resource. The sound helpers below pass the id on as is.
         */
        fun getRawID(rawName: String, context: Context): Int {
            return context.resources.getIdentifier(rawName, "raw", context.packageName)
        }

        /**
         * Same lookup for any resource type, such as "drawable" or "string"; the name is given
         * without a file extension.
         */
        fun getResID(rawName: String, type: String, context: Context): Int {
            return context.resources.getIdentifier(rawName, type, context.packageName)
        }

        fun setVolume(context: Context?, vol: Int?) {
            // vol must be non-null, and the level is applied to the alarm stream rather than the
            // music stream.
            VolumeControl.getInstance(context).setVolumeLevel(AudioManager.STREAM_ALARM, vol!!)
        }

        fun setBackgroundSound(context: Context?, sound: Int?) {
            // Zero means "no background sound"; any other value is 1-based, so sound 3 plays
            // AssetData.getBGSound(2). A null sound is not zero and then fails at sound!!.
            if (sound != 0) {
                BGMediaPlayerManager.getInstance().play(context!!, AssetData.getBGSound(sound!! - 1))
            } else {
                BGMediaPlayerManager.getInstance().stop()
            }
        }

        //        [[topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft]];
        fun getTLBBackground(context: Context, color: Int): Drawable {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            // Eight values, an x and a y radius per corner, all 8 pixels, round every corner
            // equally; the 2-pixel stroke adds a white border.
            shape.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)
            shape.setColor(color)
            shape.setStroke(2, ContextCompat.getColor(context, android.R.color.white))
            return shape
        }

        fun getRandom(start: Int, end: Int): Int {
            // The result runs from start inclusive to end exclusive: for getRandom(1, 7) the
            // double lies in [1, 7) and toInt() drops the fraction, giving 1 to 6.
            return (Math.random() * (end - start) + start).toInt()
        }

        fun getRandomFloat(start: Float, end: Float): Float {
            // Float counterpart with the same half-open range, but without truncation.
            return (Math.random() * (end - start) + start).toFloat()
        }

        fun openMarket(context: Context, appID: String?) {
            // The market scheme opens the store app. If no app handles it, startActivity throws
            // ActivityNotFoundException and the same id is opened as a web link instead. appID
            // must be non-null.
            try {
                val uri = Uri.parse("market://details?id=" + appID!!)
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (anfe: ActivityNotFoundException) {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appID!!)
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }

        fun inAppAlert(context: Context) {
            // Anko takes the message before the title. The dialog theme is set on the builder's
            // context before the buttons are added. Buy starts the InApp activity, while Cancel
            // has an empty handler and only closes the dialog.
            context.alert(Appcompat, context.getString(R.string.inapp_message), context.getString(R.string.inapp_title)) {
                ctx.setTheme(com.alvilix.moreapps.R.style.AlertDialogTheme)
                positiveButton(context.getString(R.string.buy)) {
                    val intent = Intent(context, InApp::class.java)
                    context.startActivity(intent)
                }
                negativeButton(context.getString(R.string.cancel)) {}
            }.show()
        }


        fun playHappySound(context: Context) {
            // Plays a name such as the language prefix + "_happy_" + 3. The overload below also
            // passes a listener that is told when the clip ends.
            MediaPlayerManager.getInstance().play(context, MyUtils.getRawID(LocaleManager.getLanguage(context) + "_happy_" + MyUtils.getRandom(1, 7), context))
        }

        fun playHappySound(context: Context, listener: MediaPlayer.OnCompletionListener) {
            MediaPlayerManager.getInstance().play(context, MyUtils.getRawID(LocaleManager.getLanguage(context) + "_happy_" + MyUtils.getRandom(1, 7), context), listener)
        }

        fun playSadSound(context: Context) {
            // Same naming scheme with "_sad_", so six sad clips per language must exist for every
            // pick to resolve to a nonzero id.
            val sadSoundID = MyUtils.getRandom(1, 7)
            MediaPlayerManager.getInstance().play(context, MyUtils.getRawID(LocaleManager.getLanguage(context) + "_sad_" + sadSoundID, context))
        }

        fun playSadSound(context: Context, listener: MediaPlayer.OnCompletionListener) {
            val sadSoundID = MyUtils.getRandom(1, 7)
            MediaPlayerManager.getInstance().play(context, MyUtils.getRawID(LocaleManager.getLanguage(context) + "_sad_" + sadSoundID, context), listener)
        }

        fun getX(view: View): Float {
            val point = Rect()
            // The Boolean result of getGlobalVisibleRect is ignored. The rect holds the visible
            // part in root coordinates, so a view clipped on its left or top reports the clipped
            // edge.
            view.getGlobalVisibleRect(point)
            return point.left.toFloat()
        }

        fun getY(view: View): Float {
            val point = Rect()
            view.getGlobalVisibleRect(point)
            return point.top.toFloat()
        }

        fun showBanner(v1: View) {
            // Alpha fades from 0 to 1 over 500 ms while the view becomes visible at once.
            ObjectAnimator.ofFloat(v1, "Alpha", 0f, 1f).setDuration(500).start()
            v1.visibility = View.VISIBLE;
        }

        fun hideBanner(v1: View) {
            ObjectAnimator.ofFloat(v1, "Alpha", 1f, 0f).setDuration(500).start();
            // The fade starts and the view is set INVISIBLE in the same call; INVISIBLE keeps the
            // view's layout space, unlike GONE.
            v1.visibility = View.INVISIBLE;
        }
    }

}

/*
 * Shows a settings panel whose controls each save a value through SettingsManager and publish a
 * matching RxBus event so other parts of the app can react. build runs first: it creates the
 * SettingsManager, inflates the layout, builds the font menu and attaches every listener. onShow
 * runs after the dialog is on screen and reads the same SettingsManager. It resizes and aligns the
 * window, then marks buttons, toggles and the font label to match the stored values. Because
 * onShow depends on build having set mSettingsManager, that call order is required.
 */
package com.alvilix.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.alvilix.androiditwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.utils.PowerMenuUtils
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.VolumeControl
import com.rey.material.widget.Slider
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

class SettingsDialog : SimpleDialogFragment() {

    /**
     * Assigned in build and read by onShow and by every listener; it stays null until build runs.
     */
    var mSettingsManager: SettingsManager? = null
    /**
     * Font drop-down created by initializeFontMenu; the language button opens and closes it, and
     * its item listener dismisses it after a choice.
     */
    var fontMenu: PowerMenu? = null

    /**
     * Views inflated in build are looked up through the shown dialog here, so stored settings can
     * be applied to them once they exist.
     */
    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)
        // Copies the current window attributes so that only gravity, width and height change
        // before the set is written back with the transparent background.
        val params = WindowManager.LayoutParams()
        params.copyFrom(this.dialog?.window?.attributes)
        params.gravity = Gravity.END
        params.width = ScreenUtils.getScreenHeight()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.dialog?.window?.attributes = params


        // bgSound picks one of four music buttons, 0 for off and 1 to 3 for tracks; any other
        // value leaves all four unselected.
        if (mSettingsManager != null && mSettingsManager!!.bgSound == 0) {
            val background = (dialog as Dialog).findViewById(R.id.music_off) as AppCompatImageButton
            background.isSelected = true
        } else if (mSettingsManager != null && mSettingsManager!!.bgSound == 1) {
            val background = (dialog as Dialog).findViewById(R.id.music_1) as AppCompatImageButton
            background.isSelected = true
        } else if (mSettingsManager != null && mSettingsManager!!.bgSound == 2) {
            val background = (dialog as Dialog).findViewById(R.id.music_2) as AppCompatImageButton
            background.isSelected = true
        } else if (mSettingsManager != null && mSettingsManager!!.bgSound == 3) {
            val background = (dialog as Dialog).findViewById(R.id.music_3) as AppCompatImageButton
            background.isSelected = true
        }
        // Each boolean flag selects only its own button; a false flag keeps the layout's default
        // state.
        if (mSettingsManager!!.trainSound) {
            val background = (dialog as Dialog).findViewById(R.id.train_sound) as AppCompatImageButton
            background.isSelected = true
        }
        if (mSettingsManager!!.imageHint) {
            val background = (dialog as Dialog).findViewById(R.id.image_visible) as AppCompatImageButton
            background.isSelected = true
        }
        if (mSettingsManager!!.soundHint) {
            val background = (dialog as Dialog).findViewById(R.id.image_sound) as AppCompatImageButton
            background.isSelected = true
        }
        // textStyle 1 toggles the caps option and 2 the small option; any other value leaves the
        // toggle group unchanged.
        if (mSettingsManager != null && mSettingsManager!!.textStyle == 1) {
            val toggle = (dialog as Dialog).findViewById(R.id.text_wt_button) as ToggleButtonLayout
            toggle.setToggled(R.id.wt_text_caps, true)

        } else if (mSettingsManager != null && mSettingsManager!!.textStyle == 2) {
            val toggle = (dialog as Dialog).findViewById(R.id.text_wt_button) as ToggleButtonLayout
            toggle.setToggled(R.id.wt_text_small, true)
        }
        val toggle = (dialog as Dialog).findViewById(R.id.text_wt_button) as ToggleButtonLayout
        toggle.setSelectedColor(ContextCompat.getColor(requireContext(), com.galvivia.captchadialog.R.color.secondary_color))
        // Shows the stored font name; initializeFontMenu later rewrites the same button after a
        // menu choice.
        val font = dialog.findViewById(R.id.language_button) as AppCompatButton
        font.setText(mSettingsManager?.fontName)
    }


    /**
     * Saves the new background-sound index, publishes a SoundEvent and leaves `one` as the only
     * selected view of the four. Nothing happens when the index equals the stored one, so tapping
     * the active button changes nothing. Example: stored 1, tap music_3 gives bgSound 3, a
     * SoundEvent of 3, music_3 selected and the other three cleared.
     */
    fun setSoundButtonSelected(sound: Int?, one: View?, two: View?, three: View?, four: View?) {
        val bgSound = mSettingsManager!!.bgSound
        if (sound == null || bgSound != sound) {
            mSettingsManager!!.bgSound = sound!!
            RxBus.publish(RxEvent.SoundEvent(sound))
            one?.isSelected = true
            two?.isSelected = false
            three?.isSelected = false
            four?.isSelected = false
        }
    }

    /**
     * Called to produce the dialog content before onShow. The manager is created first because the
     * slider setup and all listeners read it.
     */
    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {
        mSettingsManager = SettingsManager(requireContext())
        val inflater = LayoutInflater.from(activity)

        // Inflated without a parent because builder.setView attaches it to the dialog afterwards.
        @SuppressLint("InflateParams") val rootView = inflater.inflate(R.layout.setting, null)
        // Must run before the language button can be tapped, since that listener dereferences
        // fontMenu with !!.
        initializeFontMenu(rootView)

        // Each music button passes itself first and the other three after, so
        // setSoundButtonSelected can clear the rest.
        rootView.findViewById<View>(R.id.music_off).setOnClickListener { view ->
            setSoundButtonSelected(0, view, rootView.findViewById(R.id.music_1), rootView.findViewById(R.id.music_2), rootView.findViewById(R.id.music_3))
        }
        rootView.findViewById<View>(R.id.music_1).setOnClickListener { view ->
            setSoundButtonSelected(1, view, rootView.findViewById(R.id.music_off), rootView.findViewById(R.id.music_2), rootView.findViewById(R.id.music_3))
        }
        rootView.findViewById<View>(R.id.music_2).setOnClickListener { view ->
            setSoundButtonSelected(2,view, rootView.findViewById(R.id.music_off), rootView.findViewById(R.id.music_1), rootView.findViewById(R.id.music_3))
        }
        rootView.findViewById<View>(R.id.music_3).setOnClickListener { view ->
            setSoundButtonSelected(3,view, rootView.findViewById(R.id.music_off), rootView.findViewById(R.id.music_1), rootView.findViewById(R.id.music_2))
        }
        // This toggle and the two that follow each flip their stored flag, set the button's
        // selection to the new value and publish it.
        rootView.findViewById<View>(R.id.train_sound).setOnClickListener { view ->
            if (mSettingsManager!!.trainSound) {
                if (mSettingsManager != null) {
                    mSettingsManager!!.trainSound = false
                }
                view.isSelected = false
                RxBus.publish(RxEvent.TrainSoundEvent(false))
            } else {
                if (mSettingsManager != null) {
                    mSettingsManager!!.trainSound = true
                }
                view.isSelected = true
                RxBus.publish(RxEvent.TrainSoundEvent(true))
            }
        }
        rootView.findViewById<View>(R.id.image_sound).setOnClickListener { view ->
            if (mSettingsManager!!.soundHint) {
                if (mSettingsManager != null) {
                    mSettingsManager!!.soundHint = false
                }
                view.isSelected = false
                RxBus.publish(RxEvent.SoundHintEvent(false))
            } else {
                if (mSettingsManager != null) {
                    mSettingsManager!!.soundHint = true
                }
                view.isSelected = true
                RxBus.publish(RxEvent.SoundHintEvent(true))
            }
        }
        rootView.findViewById<View>(R.id.image_visible).setOnClickListener { view ->
            if (mSettingsManager!!.imageHint) {
                if (mSettingsManager != null) {
                    mSettingsManager!!.imageHint = false
                }
                view.isSelected = false
                RxBus.publish(RxEvent.ImageHintEvent(false))
            } else {
                if (mSettingsManager != null) {
                    mSettingsManager!!.imageHint = true
                }
                view.isSelected = true
                RxBus.publish(RxEvent.ImageHintEvent(true))
            }
        }

        // One button both opens and closes the menu. The offset of minus half the button height
        // moves the popup up; a 96px button shifts it 48px.
        rootView.findViewById<View>(R.id.language_button).setOnClickListener { view ->
            if (fontMenu!!.isShowing) {
                fontMenu?.dismiss()
            } else {
                fontMenu?.showAtCenter(view, 0, -view.height / 2)
            }
        }

        val slider = rootView.findViewById<View>(R.id.volume_slider) as Slider
        // Range is 0 to half the alarm stream's maximum, using integer division; a maximum of 7
        // gives 0 to 3.
        slider.setValueRange(0, (VolumeControl.getInstance(context).getMaxLevel(AudioManager.STREAM_ALARM) / 2), false)
        // Starts at the stored soundLevel with notification off, so opening the dialog fires no
        // VolumeEvent.
        slider.setValue(mSettingsManager?.soundLevel!!.toFloat(), false)
        // Each position change only publishes the new value; the level is not written to
        // mSettingsManager here.
        slider.setOnPositionChangeListener { view, fromUser, oldPos, newPos, oldValue, newValue -> RxBus.publish(RxEvent.VolumeEvent(newValue)) }

        // Stores and publishes the style for either option whenever the listener fires, without
        // checking isOn; other ids are ignored.
        rootView.findViewById<ToggleButtonLayout>(R.id.text_wt_button).setOnToggledListener { toggleableView, isOn ->
            when (toggleableView.id) {
                R.id.wt_text_caps -> {
                    if (mSettingsManager != null) {
                        mSettingsManager!!.textStyle = 1
                    }
                    RxBus.publish(RxEvent.WTTextChangeEvent(1))
                }
                R.id.wt_text_small -> {
                    if (mSettingsManager != null) {
                        mSettingsManager!!.textStyle = 2
                    }
                    RxBus.publish(RxEvent.WTTextChangeEvent(2))
                }
            }
        }

        builder.setView(rootView)
        return builder
    }


    /**
     * Builds the menu through PowerMenuUtils. An item click marks the position, copies its title
     * to the button, closes the menu, stores file and name through changeFont, then publishes the
     * title.
     */
    private fun initializeFontMenu(rootView: View) {
        fontMenu = PowerMenuUtils.getFontMenu(requireContext(), this, object : OnMenuItemClickListener<PowerMenuItem> {
            override fun onItemClick(position: Int, item: PowerMenuItem) {
                fontMenu?.setSelectedPosition(position)
                val font = rootView.findViewById<View>(R.id.language_button) as AppCompatButton
                font.setText(item.title)
                fontMenu?.dismiss()
                changeFont(position)
                RxBus.publish(RxEvent.FontEvent(item.title.toString()))
            }
        })

    }

    /**
     * The menu position indexes both font_files and font_names, so the two arrays must share order
     * and length; position 2 stores the third file and the third name. An index past either array
     * throws ArrayIndexOutOfBoundsException.
     */
    fun changeFont(font: Int) {
        if (mSettingsManager != null) {
            mSettingsManager!!.font = resources.getStringArray(R.array.font_files)[font]
        }
        if (mSettingsManager != null) {
            mSettingsManager!!.fontName = resources.getStringArray(R.array.font_names)[font]
        }
    }



    /**
     * Supplies the style resource applied to this dialog.
     */
    override fun getTheme(): Int {
        return R.style.SettingsTheme
    }

    companion object {
        /**
         * Tag given to the fragment manager; show creates a new SettingsDialog on each call.
         */
        var TAG = "SettingsDialog"

        fun show(activity: FragmentActivity) {
            val dialog = SettingsDialog()
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }
}

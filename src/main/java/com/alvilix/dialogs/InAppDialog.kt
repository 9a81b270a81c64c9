/*
 * Shows a non-cancelable dialog where the user can start an in-app purchase after passing a
 * captcha, or spend collected coins to unlock level 4 or level 5. build creates the settings,
 * level and coin managers, inflates the layout and wires every button. onShow then sizes the
 * window and redraws the unlock buttons and coin count from saved state. It reads the lateinit
 * managers, so build must have run first. Each unlock changes both coins and level flags and is
 * announced on RxBus.
 */
package com.alvilix.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.galvivia.captchadialog.CaptchaDialog
import com.alvilix.androiditwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.LevelManager
import com.alvilix.utils.SettingsManager

class InAppDialog : SimpleDialogFragment() {
  /**
   * Assigned in build; reading any of these before build runs throws an uninitialized-property
   * error.
   */
  lateinit var mSettingsManager: SettingsManager
  lateinit var mCoinsManager: CoinsManager
  lateinit var mLevelManager: LevelManager

  override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {
    mSettingsManager =
        SettingsManager(requireContext())

    mLevelManager =
        LevelManager(requireContext())

    mCoinsManager =
        CoinsManager(requireContext())

    val inflater =
        LayoutInflater.from(requireActivity().applicationContext)

    val rootView =
        inflater.inflate(R.layout.inapp_dialog, null)

    rootView.findViewById<View>(R.id.buy_button)
        .setOnClickListener {
          // This dialog is dismissed right after the captcha opens. The callback only publishes on
          // RxBus and touches no views of this fragment.
          CaptchaDialog(requireContext(), object : CaptchaDialog.CapchaDialogInterface {
            override fun captchaMatched(isMatched: Boolean) {
              if (isMatched) {
                // Only a matched captcha starts the purchase; a failed match does nothing.
                RxBus.publish(RxEvent.StartInAppEvent(true))
              }
            }
          }).show()
          dismiss()
        }

    // The cancel button id comes from the captcha library's resources, so inapp_dialog must use
    // that id for this lookup to find the button.
    rootView.findViewById<View>(com.galvivia.captchadialog.R.id.cancel_button)
        .setOnClickListener {
          dismiss()
        }

    rootView.findViewById<View>(R.id.level4_unlock_button)
        .setOnClickListener { view ->
          if (mCoinsManager.coins >= 5000) {
            mCoinsManager.coins -= 5000
            mLevelManager.level4 = true
            val text =
                String.format(getString(R.string.successful_unlock),
                    getString(R.string.level4))
            Toast.makeText(requireActivity(),
                text, Toast.LENGTH_LONG).show()
            (view as AppCompatButton).isEnabled = false
            view.text = getString(R.string.unlocked)

            // The coin label is written once in onShow, so it has to be refreshed here after the
            // deduction.
            rootView.findViewById<TextView>(R.id.coin_info).text =
                String.format(
                    getString(R.string.collected_coins),
                    mCoinsManager.coins)

            RxBus.publish(
                RxEvent.LevelUnlockedEvent(4))
          } else {
            val text = String.format(
                getString(R.string.low_coin_warning),
                getString(R.string.level4))
            Toast.makeText(requireActivity(),
                text, Toast.LENGTH_LONG).show()
          }
        }

    rootView.findViewById<View>(R.id.level5_unlock_button)
        .setOnClickListener { view ->
          if (mCoinsManager.coins >= 7500) {
            if (mLevelManager.level4) {
              mCoinsManager.coins -= 7500
              mLevelManager.level5 = true
              val text =
                  String.format(getString(R.string.successful_unlock),
                      getString(R.string.level5))
              Toast.makeText(requireActivity(),
                  text, Toast.LENGTH_LONG).show()
              (view as AppCompatButton).isEnabled = false
              view.text = getString(R.string.unlocked)

              rootView.findViewById<TextView>(R.id.coin_info).text =
                  String.format(
                      getString(R.string.collected_coins),
                      mCoinsManager.coins)

              RxBus.publish(
                  RxEvent.LevelUnlockedEvent(5))
            } else {
              val text = getString(R.string.level_warning)
              Toast.makeText(requireActivity(),
                  text, Toast.LENGTH_LONG).show()
            }
          } else {
            val text = String.format(
                getString(R.string.low_coin_warning),
                getString(R.string.level5))
            Toast.makeText(requireActivity(),
                text, Toast.LENGTH_LONG).show()
          }
        }

    // Back presses and outside touches no longer close the dialog; only the buy and cancel buttons
    // call dismiss.
    isCancelable = false

    builder.setView(rootView)

    return builder
  }

  override fun getTheme(): Int {
    return R.style.SettingsTheme
  }

  override fun onShow(dialog: DialogInterface?) {
    super.onShow(dialog)

    val layoutParams = WindowManager.LayoutParams()
    // copyFrom keeps the window's current attributes, so only width and height change below.
    layoutParams.copyFrom(this.dialog?.window?.attributes)

    layoutParams.width = ScreenUtils.getScreenHeight()
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

    // The transparent background means only the inflated layout's own background is drawn.
    this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    this.dialog?.window?.attributes = layoutParams

    // Views are inflated fresh in each build, so the unlocked state from LevelManager must be
    // applied again here.
    if (mLevelManager.level4) {
      (dialog as Dialog).findViewById<AppCompatButton>(R.id.level4_unlock_button).isEnabled = false
      dialog.findViewById<AppCompatButton>(R.id.level4_unlock_button).text = getString(R.string.unlocked)
    }

    if (mLevelManager.level5) {
      (dialog as Dialog).findViewById<AppCompatButton>(R.id.level5_unlock_button).isEnabled = false
      dialog.findViewById<AppCompatButton>(R.id.level5_unlock_button).text = getString(R.string.unlocked)
    }

    val coinsText =
        String.format(
            getString(R.string.collected_coins),
            mCoinsManager.coins)
    (dialog as Dialog).findViewById<TextView>(R.id.coin_info).text = coinsText
  }

  companion object {
    var TAG = "VideoAdDialog"

    /**
     * Each call creates a new instance and adds it under TAG.
     */
    fun show(activity: FragmentActivity) {
      val dialog = InAppDialog()
      dialog.show(activity.supportFragmentManager,
          TAG)
    }
  }
}

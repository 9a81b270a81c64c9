/*
 * Shows an age check as an alert dialog: the user types a birth year, and once entry completes,
 * the resulting age decides whether the listener gets true or false. show() builds the dialog from
 * the given context and binds the layout's views into the lateinit fields, so it must run before
 * any of them is read. The dialog closes after either answer. Closing it through the cancel icon,
 * or by cancelling it, reports nothing to the listener.
 */
package com.galvivia.captchadialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import com.broooapps.otpedittext2.OnCompleteListener
import com.broooapps.otpedittext2.OtpEditText
import java.util.Calendar

class CaptchaDialog(private val context: Context, private val listener: CapchaDialogInterface)
    : AppCompatActivity() {

    interface CapchaDialogInterface{
        fun captchaMatched(matched: Boolean)
    }

    lateinit var builder : AlertDialog.Builder
    lateinit var dialogView : View
    lateinit var captcha_cancel : ImageView
    lateinit var captcha_text : AppCompatTextView
    lateinit var captcha_text_second : AppCompatTextView
    lateinit var captcha_text_bottom : AppCompatTextView
    lateinit var pinGroup : OtpEditText

    fun show(){
        builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogTheme))
        dialogView = LayoutInflater.from(context).inflate(R.layout.captcha_dialog, null)
        builder.setView(dialogView)

        captcha_cancel = dialogView.findViewById(R.id.captcha_cancel)
        captcha_text = dialogView.findViewById(R.id.captcha_text)
        captcha_text_second = dialogView.findViewById(R.id.captcha_text_second)
        captcha_text_bottom = dialogView.findViewById(R.id.captcha_text_bottom)
        pinGroup = dialogView.findViewById(R.id.pinGroup)

        builder.setCancelable(true)

        val alertDialog = builder.create()
        alertDialog.show()

        // Keeps the soft keyboard shown so the year can be typed straight away.
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        captcha_cancel.setOnClickListener { alertDialog.dismiss() }

        pinGroup.setOnCompleteListener(object : OnCompleteListener {
            override fun onComplete(s: String) {
                // The entered birth year must give an age between 13 and 100
                val year = s.toInt()
                // The age counts whole years only and ignores month and day. A year 13 before the
                // current one gives 13 and passes, 12 before gives 12 and fails, and a future year
                // gives a negative age and fails.
                val currentAge = Calendar.getInstance().get(Calendar.YEAR) - year

                // Both ends are inclusive, so ages 13 and 100 are accepted.
                if (currentAge in 13..100){
                    listener.captchaMatched(true)
                    alertDialog.dismiss()
                }else {
                    listener.captchaMatched(false)
                    alertDialog.dismiss()
                }

            }
        })

    }
}

/*
 * Offers a video ad in a dialog: build inflates the layout and wires its two buttons, and onShow
 * then clears the window background. Watch posts a VideoAdEvent(true) on RxBus and dismisses,
 * while cancel only dismisses. The companion shows the dialog through the activity's fragment
 * manager under TAG.
 */
package com.alvilix.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.alvilix.androiditwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent

class VideoAdDialog: SimpleDialogFragment() {
    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)
        getDialog()?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }
    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {

        val infoView: View = LayoutInflater.from(activity).inflate(R.layout.video_ad_dialog, null)

        infoView.findViewById<View>(R.id.watch_button).setOnClickListener {
            // Posted before dismiss, but a PublishSubject does not replay events, so only
            // subscribers already listening receive it.
            RxBus.publish(RxEvent.VideoAdEvent(true))
            dismiss()
        }

        infoView.findViewById<View>(com.galvivia.captchadialog.R.id.cancel_button).setOnClickListener {
            dismiss()
        }

        // Back press and outside taps won't close the dialog, so the two buttons are the only way
        // out.
        setCancelable(false)
        builder.setView(infoView)
     return builder
    }

    override fun getTheme(): Int {
        return R.style.SettingsTheme
    }

    companion object {
        fun show(activity: FragmentActivity) {
            VideoAdDialog().show(activity.supportFragmentManager, TAG)
        }

        var TAG = "VideoAdDialog"
    }

}

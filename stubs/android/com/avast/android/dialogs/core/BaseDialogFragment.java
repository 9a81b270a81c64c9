/*
 * Stand-in for the avast android-styled-dialogs library (not served here): a DialogFragment whose dialog
 * is built from the subclass's build(Builder), uses getTheme(), and calls onShow when it is shown.
 */
package com.avast.android.dialogs.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme());
        Builder builder = build(new Builder());
        if (builder.view != null) {
            dialog.setContentView(builder.view);
        }
        dialog.setOnShowListener(this);
        return dialog;
    }

    protected abstract Builder build(Builder initialBuilder);

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public static class Builder {
        private View view;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }
    }
}

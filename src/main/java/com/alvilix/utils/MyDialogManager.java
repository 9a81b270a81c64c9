/*
 * Plugs into the rating library as its dialog manager and builds the rate dialog exactly as the
 * default manager does, passing the context and the optional dialog and store options straight
 * through.
 */
package com.alvilix.utils;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.Nullable;

import com.vorlonsoft.android.rate.DefaultDialogManager;
import com.vorlonsoft.android.rate.DialogOptions;
import com.vorlonsoft.android.rate.StoreOptions;

public class MyDialogManager extends DefaultDialogManager {
    public MyDialogManager(Context context, @Nullable DialogOptions dialogOptions, @Nullable StoreOptions storeOptions) {
        super(context, dialogOptions, storeOptions);
    }

    @Override
    public Dialog createDialog() {

        return super.createDialog();
    }
}

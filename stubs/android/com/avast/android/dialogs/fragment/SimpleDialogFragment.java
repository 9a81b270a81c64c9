/*
 * Stand-in for the avast android-styled-dialogs library (not served here): the plain dialog fragment that
 * the app's dialogs extend.
 */
package com.avast.android.dialogs.fragment;

import com.avast.android.dialogs.core.BaseDialogFragment;

public class SimpleDialogFragment extends BaseDialogFragment {

    @Override
    protected Builder build(Builder builder) {
        // Adds no title, message or buttons, unlike the library's SimpleDialogFragment.
        return builder;
    }
}

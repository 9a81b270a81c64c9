/*
 * Stand-in for otpedittext2's OtpEditText (not served here): a digit field that calls its
 * OnCompleteListener with the text once all of its digits (android:maxLength, 4 by default) are in.
 */
package com.broooapps.otpedittext2;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Draws as a plain edit field, without the per-digit boxes that the otpedittext2 library draws.
 */
public class OtpEditText extends AppCompatEditText {

    private OnCompleteListener listener;

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null && s.length() == digits()) {
                    listener.onComplete(s.toString());
                }
            }
        });
    }

    private int digits() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 4;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }
}

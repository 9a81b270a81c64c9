/*
 * Stand-in for savvyapps' ToggleButtonLayout (not served here): a row whose child views are the toggles.
 * One toggle is on at a time; a tap turns it on, tints it with the selected colour and tells the listener.
 */
package com.savvyapps.togglebuttonlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ToggleButtonLayout extends LinearLayout {

    public interface OnToggledListener {
        void onToggled(View toggle, boolean on);
    }

    private OnToggledListener listener;
    private int selectedColor = Color.LTGRAY;

    public ToggleButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> {
            setToggled(v.getId(), true);
            if (listener != null) {
                listener.onToggled(v, true);
            }
        });
    }

    public void setToggled(int id, boolean on) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = child.getId() == id ? on : on ? false : child.isSelected();
            child.setSelected(selected);
            child.setBackgroundColor(selected ? selectedColor : Color.TRANSPARENT);
        }
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isSelected()) {
                child.setBackgroundColor(color);
            }
        }
    }

    public void setOnToggledListener(OnToggledListener listener) {
        this.listener = listener;
    }
}

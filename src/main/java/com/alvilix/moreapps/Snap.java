package com.alvilix.moreapps;

import com.alvilix.moreapps.models.Apps;

import java.util.List;

/**
 * One titled row of the More Apps list: its gravity picks the row's layout and scrolling.
 */
public class Snap {

    private final int mGravity;
    private final String mText;
    /**
     * The list is stored as passed, not copied, so later changes to it show in the row.
     */
    private final List<Apps> mApps;

    public Snap(int gravity, String text, List<Apps> apps) {
        mGravity = gravity;
        mText = text;
        mApps = apps;
    }

    public int getGravity() {
        return mGravity;
    }

    public String getText() {
        return mText;
    }

    public List<Apps> getApps() {
        return mApps;
    }
}

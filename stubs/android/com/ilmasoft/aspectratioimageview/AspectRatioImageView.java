/*
 * Stand-in for ilmasoft's AspectRatioImageView (not served here): when enabled, it keeps the measured
 * dominant side (0 width, 1 height) and sizes the other side from the aspect ratio of its image, or of its
 * background when it has no image.
 */
package com.ilmasoft.aspectratioimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioImageView extends AppCompatImageView {

    public static final int MEASUREMENT_WIDTH = 0;
    public static final int MEASUREMENT_HEIGHT = 1;

    private boolean aspectRatioEnabled;
    private int dominantMeasurement = MEASUREMENT_WIDTH;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    public void setDominantMeasurement(int dominantMeasurement) {
        this.dominantMeasurement = dominantMeasurement;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable image = getDrawable() != null ? getDrawable() : getBackground();
        if (!aspectRatioEnabled || image == null || image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
            return;
        }
        float ratio = (float) image.getIntrinsicWidth() / image.getIntrinsicHeight();
        if (dominantMeasurement == MEASUREMENT_HEIGHT) {
            int height = getMeasuredHeight();
            setMeasuredDimension(Math.round(height * ratio), height);
        } else {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / ratio));
        }
    }
}

/*
 * Image view whose measured height comes from its measured width and a ratio, so it keeps a fixed
 * proportion at any width the parent gives it.
 */
package me.obratix.obratix.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.jvm.internal.Intrinsics;

public final class DynamicHeightImageView extends AppCompatImageView {
    /**
     * Width divided by height: with 1.3, a measured width of 390 px gives a height of 300 px.
     */
    private float aspectRatio = 1.3f;

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    // Height follows the measured width divided by the aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, (int) (((float) measuredWidth) / this.aspectRatio));
    }

    /**
     * requestLayout makes onMeasure run again with the new ratio. A ratio of zero divides to
     * infinity, and the int cast turns that into the largest int.
     */
    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }
}

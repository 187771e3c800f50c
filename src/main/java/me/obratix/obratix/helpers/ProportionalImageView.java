/*
 * Image view whose onMeasure takes the width from the parent's measure spec and derives the height
 * from the drawable's intrinsic proportions. It falls back to normal measuring when no drawable is
 * set.
 */
package me.obratix.obratix.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

// Keeps the drawable's aspect ratio: the height follows the measured width.
public final class ProportionalImageView extends AppCompatImageView {
  public ProportionalImageView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public ProportionalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ProportionalImageView(Context context) {
    super(context);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Drawable drawable = this.getDrawable();
    if (drawable != null) {
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      // Multiplying before dividing keeps integer precision: a 400-wide spec with a 300x150
      // drawable gives 400*150/300 = 200. The height spec is not consulted on this path.
      int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
      this.setMeasuredDimension(width, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}

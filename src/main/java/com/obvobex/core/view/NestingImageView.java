/*
 * An image view whose height follows the drawable's aspect ratio at the width the parent offers;
 * with no drawable it measures like NetImageView.
 */
package com.obvobex.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class NestingImageView extends NetImageView {

    public NestingImageView(Context context) {
        super(context);
    }

    public NestingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 with a 200x150 drawable gives ceil(300*150/200) = 225. The width
            // is the spec size whatever the spec mode is.
            int height = (int) (Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()));
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

/*
 * A card that can keep a fixed ratio of height to width. The two weights come from layout
 * attributes or the setters, and onMeasure applies them only when both are positive; otherwise the
 * card measures as usual. The ratio height is forced by a second super.onMeasure pass with EXACTLY
 * specs.
 */
package com.obvobex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.obvobex.core.R;

@SuppressWarnings("unused")
public class CardView extends android.support.v7.widget.CardView {

    private int mHeightWeight = 0;
    private int mWidthWeight = 0;

    public CardView(Context context) {
        super(context);
        init(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * If the measured width is 0 or 1, the parent's measured width is used instead. Example: width
     * 600 with ratio 16:9 gives height 337 (600*9/16 = 337.5, truncated), and the children are
     * measured again at that size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass supplies the width that the ratio is based on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // If the parent is not a View, the width of 0 or 1 is kept and the height comes out as 0.
        if (width <= 1) {
            ViewParent parent = getParent();
            if (parent instanceof View) {
                width = ((View) parent).getMeasuredWidth();
            }
        }
        if (mWidthWeight > 0 && mHeightWeight > 0) {
            // Multiplying by 1.0F first makes the whole expression float, so a large width times
            // weight does not overflow int before the division.
            int height = (int) (1.0F * width * mHeightWeight / mWidthWeight);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes both weights stay 0, and the ratio is off until both setters give
        // positive values.
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QDooRoundImageView, 0, 0);
        mHeightWeight = a.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_height, mHeightWeight);
        mWidthWeight = a.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_width, mWidthWeight);
        a.recycle();
    }

    /**
     * Neither setter requests a layout, so a new ratio takes effect on the next measure pass.
     */
    public void setHeightWeight(int heightWeight) {
        this.mHeightWeight = heightWeight;
    }

    public void setWidthWeight(int widthWeight) {
        this.mWidthWeight = widthWeight;
    }
}

/*
 * Sizes a plain View to a fixed aspect ratio: after normal measuring, the measured height is
 * replaced by width × heightWeight / widthWeight. Unlike WeightLayout, it only sets its own
 * measured size, because it has no children to measure again. The weights come from layout
 * attributes or from the setters.
 */
package com.obvobex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.obvobex.core.R;

/**
 * 自适应宽高比的View，使用View一边显示图片，一边需要与图片保持自适应同样长宽比的情况
 */
public class WeightView extends View {

    private int mHeightWeight = 0;
    private int mWidthWeight = 0;

    public WeightView(Context context) {
        super(context);
        init(context, null);
    }

    public WeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A width of 0 or 1 falls back to the parent's current measured width.
        if (width <= 1 && getParent() instanceof View) {
            width = ((View) getParent()).getMeasuredWidth();
        }
        if (mWidthWeight > 0 && mHeightWeight > 0) {
            // Truncated: a width of 720 with weights 4:3 gives 540. If either weight is 0 or
            // negative, the normal measure stands.
            int height = (int) ((width * 1.0f) * mHeightWeight / mWidthWeight);
            setMeasuredDimension(width, height);
        }
    }


    private void init(Context context, AttributeSet attrs) {
        if (null == attrs) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QDooRoundImageView, 0, 0);
        // The weights are read as dimensions, so dp values are scaled to pixels; only their ratio
        // is used.
        mHeightWeight = array.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_height, mHeightWeight);
        mWidthWeight = array.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_width, mWidthWeight);
        array.recycle();
    }

    /**
     * The setters do not request a layout, so new weights apply on the next measure pass.
     */
    public void setHeightWeight(int heightWeight) {
        this.mHeightWeight = heightWeight;
    }

    public void setWidthWeight(int widthWeight) {
        this.mWidthWeight = widthWeight;
    }
}

package com.obvobex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvobex.core.R;

/**
 * 带有权重的FrameLayout，带有【权重】的控件，根据【权重】设定宽高比例，用于控制高度自适应布局
 */
public class WeightLayout extends FrameLayout {

    private int mHeightWeight = 0;
    private int mWidthWeight = 0;


    public WeightLayout(Context context) {
        super(context);
        init(context, null);
    }

    public WeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * After normal measuring, height is forced to width × heightWeight / widthWeight, truncated;
     * e.g. width 300 with weights 16:9 gives 168, and the children are measured again at that
     * size. A measured width of 0 or 1 falls back to the parent's width. Unless both weights are
     * positive, the normal measure stands.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (width <= 1 && getParent() instanceof View) {
            width = ((View) getParent()).getMeasuredWidth();
        }
        if (mWidthWeight > 0 && mHeightWeight > 0) {
            int height = (int) ((width * 1.0f) * mHeightWeight / mWidthWeight);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }


    /**
     * Weights are read as dimension pixel sizes from the QDooRoundImageView styleable; without
     * attrs both stay 0.
     */
    private void init(Context context, AttributeSet attrs) {
        if (null == attrs) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QDooRoundImageView, 0, 0);
        mHeightWeight = array.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_height, mHeightWeight);
        mWidthWeight = array.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_width, mWidthWeight);
        array.recycle();
    }

    /**
     * Takes effect on the next measure; no relayout is requested here.
     */
    public void setHeightWeight(int heightWeight) {
        this.mHeightWeight = heightWeight;
    }

    public void setWidthWeight(int widthWeight) {
        this.mWidthWeight = widthWeight;
    }
}

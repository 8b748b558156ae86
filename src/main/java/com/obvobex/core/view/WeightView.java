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

    private int mHeightWidget = 0;
    private int mWidthWidget = 0;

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

    /**
     * Height becomes width × heightWeight / widthWeight, truncated; e.g. width 300 with weights
     * 16:9 gives 168. A width of 0 or 1 uses the parent's measured width. Unless both weights are
     * positive, normal measuring is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpec = getMeasuredWidth();
        if (widthSpec <= 1 && getParent() instanceof View) {
            widthSpec = ((View) getParent()).getMeasuredWidth();
        }
        if (mWidthWidget > 0 && mHeightWidget > 0) {
            int heightSpec = (int) ((widthSpec * 1.0f) * mHeightWidget / mWidthWidget);
            setMeasuredDimension(widthSpec, heightSpec);
        }
    }


    /**
     * Both weights come from the QDooRoundImageView styleable as pixel sizes and stay 0 without
     * attrs.
     */
    private void init(Context context, AttributeSet attrs) {
        if (null == attrs) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QDooRoundImageView, 0, 0);
        mHeightWidget = array.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_height, mHeightWidget);
        mWidthWidget = array.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_width, mWidthWidget);
        array.recycle();
    }

    /**
     * Applied only at the next measure pass.
     */
    public void setHeightWidget(int heightWidget) {
        this.mHeightWidget = heightWidget;
    }

    public void setWidthWidget(int widthWidget) {
        this.mWidthWidget = widthWidget;
    }
}

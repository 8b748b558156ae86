/*
 * A Fresco drawee view whose look comes from XML attributes or setters: corner radius, an optional
 * border, an optional placeholder, center-crop scaling for both placeholder and image, and a 100
 * ms fade. `init` reads the attributes once. Each appearance setter stores its field and then
 * rebuilds the whole hierarchy through `refreshInfo`. When both weights are positive, measuring
 * sets the height to a fixed ratio of the width.
 */
package com.obvobex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obvobex.core.R;

public class RoundImageView extends SimpleDraweeView {

    /**
     * 占位图片
     */
    private int mPlaceholderRes = 0;

    /**
     * 圆角半径
     */
    private int mCornerRadius = 0;

    /**
     * 边框线宽度
     */
    private int mBorderWidth = 0;

    /**
     * 边框线颜色
     */
    private int mBorderColor = 0;

    /**
     * 高度比例
     */
    private int mHeightWeight = 0;

    /**
     * 宽度比例
     */
    private int mWidthWeight = 0;

    /**
     * With no attributes, `init` returns early, so rounding and the placeholder stay unset until a
     * setter runs `refreshInfo`.
     */
    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Height is width * heightWeight / widthWeight, computed in float and truncated. For example,
     * width 300 with weights 4 (width) and 3 (height) gives height 225.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A width of 0 or 1 falls back to the parent's measured width, which can still be zero if
        // the parent has not been measured yet.
        if (width <= 1) {
            ViewParent parent = getParent();
            if (parent instanceof View) {
                width = ((View) parent).getMeasuredWidth();
            }
        }
        // If either weight is zero or negative, the size measured by `super` is kept unchanged.
        if (mWidthWeight > 0 && mHeightWeight > 0) {
            int height = (int) (width * 1f * mHeightWeight / mWidthWeight);
            setMeasuredDimension(width, height);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QDooRoundImageView, 0, 0);
        mPlaceholderRes = typedArray.getResourceId(R.styleable.QDooRoundImageView_q_src, 0);
        // Weights are read as dimensions and converted to pixels. `onMeasure` uses only their
        // ratio.
        mHeightWeight = typedArray.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_height, mHeightWeight);
        mWidthWeight = typedArray.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_weight_width, mWidthWeight);
        mCornerRadius = typedArray.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_corner_radius, mCornerRadius);
        mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.QDooRoundImageView_q_border_width, mBorderWidth);
        mBorderColor = typedArray.getColor(R.styleable.QDooRoundImageView_q_border_color, mBorderColor);
        typedArray.recycle();
        refreshInfo();
        // In the layout editor the placeholder is also set directly, so it appears without an
        // image load.
        if (isInEditMode()) {
            setImageResource(mPlaceholderRes);
        }
    }

    private void refreshInfo() {
        RoundingParams params = new RoundingParams();
        params.setCornersRadius(mCornerRadius);
        // A border is added only when its width is positive and its colour is non-zero, so a
        // colour of 0 means no border.
        if (mBorderWidth > 0 && mBorderColor != 0) {
            params.setBorder(mBorderColor, mBorderWidth);
        }
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(params)
                .setFadeDuration(100);
        if (mPlaceholderRes != 0) {
            builder.setPlaceholderImage(mPlaceholderRes);
        }
        builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // `setHierarchy` replaces the previous hierarchy, so every call rebuilds from all current
        // fields.
        setHierarchy(builder.build());
    }

    public void setPlaceholderRes(int placeholderRes) {
        this.mPlaceholderRes = placeholderRes;
        refreshInfo();
    }

    /**
     * Negative radii are ignored and the previous value is kept.
     */
    public void setCornerRadius(int cornerRadius) {
        if (cornerRadius >= 0) {
            this.mCornerRadius = cornerRadius;
            refreshInfo();
        }
    }

    public void setBorderWidth(int borderWidth) {
        this.mBorderWidth = borderWidth;
        refreshInfo();
    }

    public void setBorderColor(int borderColor) {
        this.mBorderColor = borderColor;
        refreshInfo();
    }

    /**
     * The weight setters do not rebuild or request a layout, so a new ratio applies only on the
     * next measure pass.
     */
    public void setHeightWeight(int heightWeight) {
        this.mHeightWeight = heightWeight;
    }

    public void setWidthWeight(int widthWeight) {
        this.mWidthWeight = widthWeight;
    }
}

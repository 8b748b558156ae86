package com.obvobex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.obvobex.core.utils.DensityUtil;

/**
 * Indeterminate loading wheel: an arc that turns around the centre while spinning. The arc is
 * drawn with the bar colour in a circle that fits the view, inset by half the bar width.
 */
public class ProgressWheel extends View {

    /**
     * Degrees per second the arc turns, and the arc's length in degrees.
     */
    private static final float SPIN_SPEED = 230f;
    private static final float ARC_LENGTH = 270f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private int mBarWidth;
    private boolean mSpinning = false;
    private float mProgress = 0f;
    private long mLastTime = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarWidth = DensityUtil.dp2px(3);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setStrokeWidth(mBarWidth);
        mBarPaint.setColor(0xAA000000);
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void spin() {
        if (!mSpinning) {
            mSpinning = true;
            mLastTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopSpinning() {
        mSpinning = false;
        mProgress = 0f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        int diameter = Math.min(width, height) - mBarWidth;
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        mCircleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mSpinning) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        mProgress = (mProgress + SPIN_SPEED * (now - mLastTime) / 1000f) % 360f;
        mLastTime = now;
        canvas.drawArc(mCircleBounds, mProgress - 90, ARC_LENGTH, false, mBarPaint);
        // Keeps redrawing while spinning; a hidden view is not drawn, so it costs nothing then.
        postInvalidateOnAnimation();
    }
}

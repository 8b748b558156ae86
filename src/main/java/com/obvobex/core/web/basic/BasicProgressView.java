/*
 * A bar view that draws a background rectangle and, over it, a foreground rectangle whose width is
 * drawProgress as a fraction of progressMax. Both can be rounded, and the foreground can use a
 * gradient. setProgress clamps the target to the maximum, then either jumps to it or animates
 * there over 300 ms from the value now drawn, reporting each drawn value to the change listener.
 * The color and shape setters do not invalidate, so their effect shows on the next draw.
 */
package com.obvobex.core.web.basic;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class BasicProgressView extends View {

    public BasicProgressView(Context context) {
        super(context);
    }

    public BasicProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnChangedListener changedListener = null;

    public interface OnChangedListener {
        void onChanged(float progress);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.changedListener = listener;
    }

    private ValueAnimator valueAnimator = null;
    private Paint paint = new Paint();
    private float progressMax = 100;
    /**
     * The value now drawn, in progressMax units; setProgress writes it directly or through the
     * animator.
     */
    private float drawProgress = 0;
    private int bgColor = 0xffeeeeee;
    private int progressColor = 0x903399ff;
    private int startColor = 0x903399ff;
    private int endColor = 0x903399ff;
    private boolean isGradient = false;
    private boolean isRound = false;

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setRound(boolean round) {
        this.isRound = round;
    }

    public void setProgressMax(float progressMax) {
        this.progressMax = progressMax;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.isGradient = false;
        this.progressColor = progressColor;
    }

    public void setProgressColor(int startColor, int endColor) {
        this.isGradient = true;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public void setProgress(float progress, boolean animation) {
        // Clamps only from above: with a maximum of 100, a value of 150 becomes 100.
        if (progress > progressMax) {
            progress = progressMax;
        }
        // Stops any running animator first, so it no longer writes drawProgress after a jump or a
        // new start.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (animation) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
                valueAnimator = null;
            }
            // Starts from the value now drawn, so a change during an animation continues from
            // where the bar is.
            valueAnimator = ValueAnimator.ofFloat(this.drawProgress, progress);
            valueAnimator.setDuration(300);
            valueAnimator.setRepeatCount(0);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawProgress = (Float) animation.getAnimatedValue();
                    if (changedListener != null) {
                        changedListener.onChanged(drawProgress);
                    }
                    invalidate();
                }
            });
            valueAnimator.start();
        } else {
            drawProgress = progress;
            if (this.changedListener != null) {
                this.changedListener.onChanged(drawProgress);
            }
        }
        invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // With a zero or negative maximum, the fraction below would divide by zero or invert, so
        // nothing is drawn.
        if (progressMax <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // A corner radius of half the shorter side gives rounded, pill-shaped ends.
        int round = Math.min(width, height) / 2;
        // 背景
        int alpha = (int) (200 * drawProgress / progressMax);

        paint.setAntiAlias(true);
        // Clears the gradient shader left by the previous draw, so the background uses bgColor.
        paint.setShader(null);
        paint.setAlpha(alpha);
        paint.setColor(bgColor);
        RectF bgRectF = new RectF(0, 0, width, height);
        if (isRound) {
            canvas.drawRoundRect(bgRectF, round, round, paint);
        } else {
            canvas.drawRect(bgRectF, paint);
        }
        // 前景
        paint.setShader(null);
        // On a 200 px view at 30 of 100, the bar fills 60 px; the check below caps it at the full
        // width.
        width = (int) (width * drawProgress / progressMax);
        if (width > getWidth()) {
            width = getWidth();
        }
        if (isGradient) {
            // The gradient spans the whole view width, so a partly filled bar shows only the start
            // of the color range.
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.MIRROR));
        } else {
            paint.setColor(progressColor);
        }
        RectF fgRectF = new RectF(0, 0, width, height);
        if (isRound) {
            canvas.drawRoundRect(fgRectF, round, round, paint);
        } else {
            canvas.drawRect(fgRectF, paint);
        }
    }
}

/*
 * A TextView whose shown text is three parts, left, center and right, joined in that order, so a
 * font icon glyph and a label sit in one view. It loads its typeface through the FontTypeface
 * cache, can swallow all touch events, and takes a normal and a pressed text color as one color
 * state list.
 */
package com.obvobex.core.view.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obvobex.core.view.font.FontTypeface;

@SuppressLint("AppCompatCustomView")
public class ToolView extends TextView {

    /**
     * Path of the last typeface requested; a repeat request with the same path is skipped.
     */
    private String          mFontPath       = "";
    /**
     * When true, onTouchEvent consumes every event without passing it to TextView, so no press
     * state or click is handled.
     */
    private boolean         overrideTouch   = false;

    private String          mCenterText = "";
    private String          mLeftText   = "";
    private String          mRightText  = "";

    public ToolView(Context context) {
        super(context);
    }

    public ToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public ToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTypefaceFromAsset(String fontPath) {
        // A path that failed to load sets a null typeface, which means the default, and stays
        // recorded, so repeating that path changes nothing.
        if (mFontPath == null || !mFontPath.equals(fontPath)) {
            mFontPath = fontPath;
            setTypeface(FontTypeface.getTypefaceFromAsset(getContext(), mFontPath));
        }
    }

    public void setTypefaceFromFile(String fontPath) {
        if (mFontPath == null || !mFontPath.equals(fontPath)) {
            mFontPath = fontPath;
            setTypeface(FontTypeface.getTypefaceFromFile(mFontPath));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overrideTouch) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置左侧文本
     * @param text 文本
     */
    public void setLeftText(String text) {
        // Null is stored as "" so the joined text never contains the word "null".
        if (text == null) {
            text = "";
        }
        this.mLeftText = text;
        refreshText();
    }

    /**
     * 设置主文本
     * @param text 文本
     */
    public void setCenterText(String text) {
        if (text == null) {
            text = "";
        }
        this.mCenterText = text;
        refreshText();
    }

    /**
     * 设置右侧文本
     * @param text 文本
     */
    public void setRightText(String text) {
        if (text == null) {
            text = "";
        }
        this.mRightText = text;
        refreshText();
    }

    @SuppressLint("SetTextI18n")
    private void refreshText() {
        // Every part setter rebuilds the whole string; e.g. left "", center "Save", right " 3"
        // shows "Save 3".
        this.setText(this.mLeftText + this.mCenterText + this.mRightText);
    }

    public boolean isOverrideTouch() {
        return overrideTouch;
    }

    public void setOverrideTouch(boolean overrideTouch) {
        this.overrideTouch = overrideTouch;
    }

    /**
     * 设置文字颜色
     * @param textColor 文字颜色
     * @param textPressedColor 文字按下颜色
     */
    public void setTextColor(int textColor, int textPressedColor) {
        // ColorStateList uses the first row that matches, so a pressed view gets the pressed color
        // and any other view gets the normal color before the focus rows are checked.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { -android.R.attr.state_pressed},
                new int[] { android.R.attr.state_focused},
                new int[] { -android.R.attr.state_focused}
        };
        int[] colors = new int[] {
                textPressedColor,
                textColor,
                textPressedColor,
                textColor
        };
        ColorStateList csl = new ColorStateList(states, colors);
        setTextColor(csl);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }
}

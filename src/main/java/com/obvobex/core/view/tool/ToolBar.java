/*
 * Wraps a title bar found by fixed view ids: an outer layout, a title and subtitle, and four
 * action slots on each side, each held behind a small wrapper. Either constructor looks up the
 * views, builds the wrappers, applies colors read from resources and then resets every slot to
 * hidden and empty. A null activity or view instead builds wrappers around null, so every later
 * call does nothing. Callers fill slots through the chained ActionItem and ActionTitle methods,
 * and restyle by changing style() and calling commit, which pushes the colors to every slot, the
 * title and the background.
 */
package com.obvobex.core.view.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.view.font.FontIcon;
import com.obvobex.core.view.font.FontSequence;

/**
 * 顶部标签栏
 */
public class ToolBar {

    /**
     * The application context when built from an activity, the view's own context otherwise; it
     * stays null for an empty bar, which makes getColor return its default.
     */
    private Context context;

    private ActionLayout toolbar_layout;
    private ActionTitle toolbar_title;
    private ActionItem toolbar_right_one;
    private ActionItem toolbar_right_two;
    private ActionItem toolbar_right_three;
    private ActionItem toolbar_right_four;
    private ActionItem toolbar_left_one;
    private ActionItem toolbar_left_two;
    private ActionItem toolbar_left_three;
    private ActionItem toolbar_left_four;

    /**
     * Set only by setStyle, so an empty bar built from null returns null from style().
     */
    private Style style = null;

    /**
     * Views missing from the layout come back null from findViewById, and their wrappers then
     * ignore every call, so a layout may leave out some slots.
     */
    public ToolBar(Activity activity) {
        if (activity == null) {
            initEmptyActionBar();
            return;
        }
        context = activity.getApplicationContext();

        RelativeLayout layout = activity.findViewById(R.id.qdoo_base_actionbar_layout);
        TextView title = activity.findViewById(R.id.qdoo_base_actionbar_title);
        TextView subtitle = activity.findViewById(R.id.qdoo_base_actionbar_subtitle);

        ToolView rightOne   = activity.findViewById(R.id.qdoo_base_actionbar_right_one);
        ToolView rightTwo   = activity.findViewById(R.id.qdoo_base_actionbar_right_two);
        ToolView rightThree = activity.findViewById(R.id.qdoo_base_actionbar_right_three);
        ToolView rightFour  = activity.findViewById(R.id.qdoo_base_actionbar_right_four);

        ToolView leftOne    = activity.findViewById(R.id.qdoo_base_actionbar_left_one);
        ToolView leftTwo    = activity.findViewById(R.id.qdoo_base_actionbar_left_two);
        ToolView leftThree  = activity.findViewById(R.id.qdoo_base_actionbar_left_three);
        ToolView leftFour   = activity.findViewById(R.id.qdoo_base_actionbar_left_four);

        toolbar_layout = new ActionLayout(layout);
        toolbar_title  = new ActionTitle(title, subtitle);
        toolbar_right_one = new ActionItem(rightOne);
        toolbar_right_two = new ActionItem(rightTwo);
        toolbar_right_three = new ActionItem(rightThree);
        toolbar_right_four  = new ActionItem(rightFour);
        toolbar_left_one = new ActionItem(leftOne);
        toolbar_left_two = new ActionItem(leftTwo);
        toolbar_left_three = new ActionItem(leftThree);
        toolbar_left_four  = new ActionItem(leftFour);

        initActionBar();
    }


    /**
     * Same lookup as the activity constructor, but searching only within the given view's
     * hierarchy.
     */
    public ToolBar(View view) {
        if (view == null) {
            initEmptyActionBar();
            return;
        }
        context = view.getContext();

        RelativeLayout layout = view.findViewById(R.id.qdoo_base_actionbar_layout);
        TextView title = view.findViewById(R.id.qdoo_base_actionbar_title);
        TextView subtitle = view.findViewById(R.id.qdoo_base_actionbar_subtitle);

        ToolView rightOne   = view.findViewById(R.id.qdoo_base_actionbar_right_one);
        ToolView rightTwo   = view.findViewById(R.id.qdoo_base_actionbar_right_two);
        ToolView rightThree = view.findViewById(R.id.qdoo_base_actionbar_right_three);
        ToolView rightFour  = view.findViewById(R.id.qdoo_base_actionbar_right_four);

        ToolView leftOne    = view.findViewById(R.id.qdoo_base_actionbar_left_one);
        ToolView leftTwo    = view.findViewById(R.id.qdoo_base_actionbar_left_two);
        ToolView leftThree  = view.findViewById(R.id.qdoo_base_actionbar_left_three);
        ToolView leftFour   = view.findViewById(R.id.qdoo_base_actionbar_left_four);

        toolbar_layout = new ActionLayout(layout);
        toolbar_title  = new ActionTitle(title, subtitle);
        toolbar_right_one = new ActionItem(rightOne);
        toolbar_right_two = new ActionItem(rightTwo);
        toolbar_right_three = new ActionItem(rightThree);
        toolbar_right_four  = new ActionItem(rightFour);
        toolbar_left_one = new ActionItem(leftOne);
        toolbar_left_two = new ActionItem(leftTwo);
        toolbar_left_three = new ActionItem(leftThree);
        toolbar_left_four  = new ActionItem(leftFour);
        initActionBar();
    }


    /**
     * Every wrapper holds null, so show, hide, style and all item and title calls do nothing; no
     * colors are loaded and style stays null.
     */
    private void initEmptyActionBar() {
        toolbar_layout = new ActionLayout(null);
        toolbar_title  = new ActionTitle(null, null);
        toolbar_right_one = new ActionItem(null);
        toolbar_right_two = new ActionItem(null);
        toolbar_right_three = new ActionItem(null);
        toolbar_right_four  = new ActionItem(null);
        toolbar_left_one = new ActionItem(null);
        toolbar_left_two = new ActionItem(null);
        toolbar_left_three = new ActionItem(null);
        toolbar_left_four  = new ActionItem(null);
    }


    /**
     * 初始化
     */
    private void initActionBar() {
        // 实例化应用样式
        if (this.style == null) {
            // Style is still null whenever a constructor reaches this point, so the three resource
            // colors are always read and applied here.
            int bgColor = getColor(R.color.qdoo_base_actionbar_bg_color);
            int actionColor = getColor(R.color.qdoo_base_actionbar_item_text_color);
            int actionProColor = getColor(R.color.qdoo_base_actionbar_item_text_pro_color);
            setStyle(bgColor, actionColor, actionProColor);
        }
        // Runs after the colors are applied, so each slot ends hidden, empty and unclickable, and
        // both title lines hidden, before the caller sets anything.
        resetBar();
    }



    /**
     * 获取颜色
     * @param id 参数
     * @return 颜色值
     */
    private int getColor(int id) {
        // Returned without a context and also when the lookup throws, for example on a missing
        // resource id; it matches Style's initial background value.
        if (context == null) return 0xFF333333;
        try {
            // Context.getColor exists only from API 23; older devices go through Resources
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getColor(id);
            } else {
                return context.getResources().getColor(id);
            }
        } catch (Exception e) {
            return 0xFF333333;
        }
    }


    /**
     * 设置样式
     * @param bgColor 背景颜色
     * @param txtColor 文本颜色
     * @param proColor 文本按下颜色
     */
    private void setStyle(int bgColor, int txtColor, int proColor) {
        // A fresh Style is built from the values each time and replaces the field. An older Style
        // still points at this bar, so its commit applies its own colors again.
        this.style = new Style(this, bgColor, txtColor, proColor);
        // Text and pressed colors go to all eight slots; the title and subtitle get only the text
        // color, and the layout gets the background.
        leftOne().style(txtColor, proColor);
        leftTwo().style(txtColor, proColor);
        leftThree().style(txtColor, proColor);
        leftFour().style(txtColor, proColor);
        rightOne().style(txtColor, proColor);
        rightTwo().style(txtColor, proColor);
        rightThree().style(txtColor, proColor);
        rightFour().style(txtColor, proColor);
        toolbar_title.color(txtColor);
        toolbar_layout.backgroundColor(bgColor);
    }
    /**
     * Ignores null; otherwise reapplies the Style's three colors to every view through the other
     * setStyle.
     */
    private void setStyle(Style s) {
        if (s != null)
            setStyle(s.getBgColor(), s.getTextColor(), s.getTextPressedColor());
    }


    /**
     * 重置ActionBar
     */
    private void resetBar() {
        leftOne().reset();
        leftTwo().reset();
        leftThree().reset();
        leftFour().reset();
        rightOne().reset();
        rightTwo().reset();
        rightThree().reset();
        rightFour().reset();
        title().reset();
    }


    /**
     * The Style built at construction. Changes made with its setters show only after commit.
     */
    public Style style() {
        return style;
    }

    /**
     * 显示ActionBar
     */
    public void show() {
        // Changes only the outer layout's visibility; each slot keeps its own visibility.
        toolbar_layout.show();
    }

    /**
     * 隐藏ActionBar
     */
    public void hide() {
        toolbar_layout.hide();
    }


    /**
     * Each accessor returns the same wrapper for the bar's lifetime, so settings chain on it, e.g.
     * leftOne().icon(i).click(l).show().
     */
    public ActionItem leftOne() {
        return toolbar_left_one;
    }

    public ActionItem leftTwo() {
        return toolbar_left_two;
    }

    public ActionItem leftThree() {
        return toolbar_left_three;
    }

    public ActionItem leftFour() {
        return toolbar_left_four;
    }

    public ActionItem rightOne() {
        return toolbar_right_one;
    }

    public ActionItem rightTwo() {
        return toolbar_right_two;
    }

    public ActionItem rightThree() {
        return toolbar_right_three;
    }

    public ActionItem rightFour() {
        return toolbar_right_four;
    }

    public ActionTitle title() {
        return toolbar_title;
    }


    /**************************************************************************
     *
     * 样式对象
     *
     **************************************************************************/

    public static class Style {

        /**
         * Used only by commit; without a bar, commit does nothing.
         */
        private ToolBar toolBar;
        /**
         * These defaults survive only through the one-argument constructor, since setStyle passes
         * all three colors explicitly.
         */
        private int bgColor = 0xFF333333;
        private int textColor = Color.WHITE;
        private int textPressedColor = 0xFF919191;

        Style(ToolBar t) {
            this.toolBar = t;
        }

        Style(ToolBar t, int bg, int tc, int pc) {
            this.toolBar = t;
            this.bgColor = bg;
            this.textColor = tc;
            this.textPressedColor = pc;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getTextPressedColor() {
            return textPressedColor;
        }

        /**
         * The setters change only this object and return it for chaining; the screen changes on
         * commit.
         */
        public Style setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Style setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public void commit() {
            if (this.toolBar != null)
                this.toolBar.setStyle(this);
        }
    }


    /**************************************************************************
     *
     * 内部类
     *
     **************************************************************************/

    /**
     * 顶部标签
     */
    public static class ActionItem {
        /**
         * The slot's view, or null for a missing slot or an empty bar. Every method checks it
         * first and returns this, so calls chain.
         */
        private ToolView actionView;

        private ActionItem(ToolView view) {
            this.actionView = view;
        }

        /**
         * 重置ActionItem
         */
        void reset() {
            // Order matters: click(null) and longClick(null) each set clickable back to true, so
            // clickable(false) must come after them for the slot to end unclickable.
            icon(null);
            text(null);
            click(null);
            longClick(null);
            clickable(false);
            gone();
        }

        public ActionItem show() {
            if (actionView != null)
                actionView.setVisibility(View.VISIBLE);
            return this;
        }

        public ActionItem gone() {
            if (actionView != null)
                actionView.setVisibility(View.GONE);
            return this;
        }

        /**
         * Gives 0 when the slot has no view.
         */
        public int getId() {
            if (actionView != null)
                return actionView.getId();
            return 0;
        }

        public ActionItem style(int color, int proColor) {
            if (actionView != null)
                actionView.setTextColor(color, proColor);
            return this;
        }

        public ActionItem textSize(int textSize) {
            if (actionView != null)
                actionView.setTextSize(textSize);
            return this;
        }

        /**
         * Changing the paint directly does not trigger a redraw, so invalidate is called to show
         * the new weight.
         */
        public ActionItem bold(boolean isBold) {
            if (actionView != null) {
                actionView.getPaint().setFakeBoldText(isBold);
                actionView.invalidate();
            }
            return this;
        }

        /**
         * The icon's font file becomes the typeface and its glyph string becomes the left text.
         * Because the label is in the same TextView, the label is drawn in that typeface too.
         */
        public ActionItem icon(FontIcon icon) {
            if (actionView != null) {
                if (icon != null) {
                    FontSequence sequence = icon.icon();
                    actionView.setTypefaceFromAsset(sequence.getFont());
                    actionView.setLeftText(sequence.toString());
                } else {
                    // Null drops back to the default typeface and clears only the glyph; text set
                    // by text() stays.
                    actionView.setTypeface(null);
                    actionView.setLeftText(null);
                }
            }
            return this;
        }

        /**
         * Fills the middle part of ToolView's combined text; null becomes empty.
         */
        public ActionItem text(String text) {
            if (actionView != null)
                actionView.setCenterText(text);
            return this;
        }

        public ActionItem clickable(boolean isClickable) {
            if (actionView != null)
                actionView.setClickable(isClickable);
            return this;
        }

        /**
         * Registering any listener, even null, marks the slot clickable.
         */
        public ActionItem click(View.OnClickListener listener) {
            if (actionView != null) {
                actionView.setOnClickListener(listener);
                clickable(true);
            }
            return this;
        }

        public ActionItem longClick(View.OnLongClickListener listener) {
            if (actionView != null) {
                actionView.setOnLongClickListener(listener);
                clickable(true);
            }
            return this;
        }

    }

    public class ActionLayout {
        /**
         * Null for an empty bar, in which case show, hide and backgroundColor do nothing.
         */
        private RelativeLayout layoutView = null;

        ActionLayout(RelativeLayout l) {
            this.layoutView = l;
        }

        void hide() {
            if (this.layoutView != null)
                this.layoutView.setVisibility(View.GONE);
        }

        void show() {
            if (this.layoutView != null)
                this.layoutView.setVisibility(View.VISIBLE);
        }

        void backgroundColor(int color) {
            if (this.layoutView != null) {
                this.layoutView.setBackgroundColor(color);
            }
        }
    }


    /**
     * ActionTitle 组装
     */

    public class ActionTitle {
        private TextView titleView = null;
        private TextView subTitleView = null;

        ActionTitle(TextView titleView, TextView subTitleView) {
            this.titleView = titleView;
            this.subTitleView = subTitleView;
        }

        /**
         * Null and "" both hide the line and blank it, and any other string shows it; e.g.
         * title("Home").sub(null) shows only the title line.
         */
        public ActionTitle title(String text) {
            if (titleView != null) {
                if (!"".equals(text) && text != null) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(text);
                } else {
                    titleView.setVisibility(View.GONE);
                    titleView.setText("");
                }
            }
            return this;
        }

        public ActionTitle sub(String text) {
            if (subTitleView != null) {
                if (!"".equals(text) && text != null) {
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(text);
                } else {
                    subTitleView.setVisibility(View.GONE);
                    subTitleView.setText("");
                }
            }
            return this;
        }

        /**
         * Both lines share one color, which setStyle sets from the text color.
         */
        public ActionTitle color(int color) {
            if (titleView != null)
                titleView.setTextColor(color);
            if (subTitleView != null)
                subTitleView.setTextColor(color);
            return this;
        }

        /**
         * Called by resetBar, so both lines start hidden.
         */
        public void reset() {
            title(null);
            sub(null);
        }
    }


}

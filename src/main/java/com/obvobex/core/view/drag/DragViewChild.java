/*
 * Serves as the movable child of DragViewGroup. It carries a flag that lets the group snap it to
 * an edge on release. It moves by replacing its layout params with margins computed by the group.
 * It also resolves a tap point to the topmost descendant whose id is in a given list, widening
 * each hit area by a padding.
 */
package com.obvobex.core.view.drag;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public class DragViewChild extends RelativeLayout {

    /**
     * Read by DragViewGroup.adsorb to decide whether a released child snaps to the nearest edge.
     */
    private boolean adsorbEnable = false;

    public DragViewChild(Context context) {
        super(context);
    }

    public DragViewChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragViewChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdsorbEnable(boolean adsorbEnable) {
        this.adsorbEnable = adsorbEnable;
    }

    public boolean isAdsorbEnable() {
        return adsorbEnable;
    }

    /**
     * x and y are relative to this view's top-left corner.
     */
    protected View dispatchClick(int x, int y, int clickPadding, List<Integer> clickIds) {
        return findClickView(x, y, clickPadding, clickIds, this);
    }

    /**
     * 移动当前位置，marge值移动偏移量
     *
     * @param left   左边距
     * @param top    上边距
     * @param right  右边距
     * @param bottom 下边距
     */
    protected void dispatchMove(int left, int top, int right, int bottom) {
        // Fresh params fix the size at the current width and height and discard any rules the view
        // had.
        LayoutParams params = new LayoutParams(getWidth(), getHeight());
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
        requestLayout();
    }

    private View findClickView(int x, int y, int clickPadding, List<Integer> clickIds, ViewGroup viewGroup) {
        // Walks from the last child to the first, so the child drawn on top is tested first.
        for (int i = viewGroup.getChildCount(); i > 0; i--) {
            View view = viewGroup.getChildAt(i - 1);

            // Only listed ids are tested or descended into. A hit is strict inside the rect
            // widened by clickPadding: left 10, right 50 and padding 5 accept x from 6 to 54.
            if (view != null && clickIds.contains(view.getId())) {
                Rect rect = new Rect();
                view.getHitRect(rect);
                if (rect.left - clickPadding < x && rect.right + clickPadding > x
                        && rect.top - clickPadding < y && rect.bottom + clickPadding > y) {
                    return view;
                } else if (view instanceof ViewGroup) {
                    // Moves the point into the child's own coordinates before searching inside it.
                    view = findClickView(x - rect.left, y - rect.top, clickPadding, clickIds, (ViewGroup) view);
                    if (view != null) {
                        return view;
                    }
                }
            }
        }
        return null;
    }
}

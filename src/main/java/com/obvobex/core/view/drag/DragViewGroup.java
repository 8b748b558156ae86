/*
 * Lets the user drag the topmost DragViewChild under the finger around this RelativeLayout,
 * keeping it inside the group's bounds. A gesture becomes a drag once the finger moves more than
 * 10 dp from the down point. A touch released without dragging, within a second, counts as a tap
 * and is resolved to a listed child id, which is reported to the listener. When the gesture ends,
 * a child with adsorbing enabled jumps to the nearest edge of the group. All state lives in fields
 * that ACTION_DOWN sets and the ending actions clear.
 */
package com.obvobex.core.view.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvobex.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragViewGroup extends RelativeLayout {

    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int TOP = 3;
    private static final int BOTTOM = 4;

    /**
     * Finger offset from the child's top-left at down, so the grab point stays under the finger
     * while moving.
     */
    private float startDX;
    private float startDY;
    /**
     * Down point, used for the drag threshold.
     */
    private float startX;
    private float startY;
    /**
     * Last pointer position, used as the release point for snapping.
     */
    private float lastX;
    private float lastY;
    /**
     * Sizes are snapshot at down and used for all clamping during the gesture.
     */
    private int groupWidth;
    private int groupHeight;
    private int dragWidth;
    private int dragHeight;
    private OnDragClickListener dragClickListener;
    private DragViewChild dragView = null;
    private int clickPadding = 0;
    private boolean isMoveDrag = false;
    private boolean isTouchDrag = false;
    /**
     * Id of the first pointer at down; a change in the first pointer ends the drag.
     */
    private int pointerId = -1;
    private long lastDown = 0;
    private List<Integer> clickIds = new ArrayList<>();

    public DragViewGroup(Context context) {
        super(context);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDragClickListener(OnDragClickListener dragClickListener) {
        this.dragClickListener = dragClickListener;
    }

    public void setClickIds(Integer... ids) {
        this.clickIds.clear();
        Collections.addAll(clickIds, ids);
    }

    public void setClickPadding(int clickPadding) {
        this.clickPadding = clickPadding;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDown = System.currentTimeMillis();
            pointerId = event.getPointerId(0);
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            Rect rect = new Rect();
            // dragView and the sizes are overwritten for each DragViewChild checked, and the loop
            // stops on a hit, so they describe the hit child.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View view = getChildAt(i);
                if (view instanceof DragViewChild) {
                    dragView = (DragViewChild) view;
                    groupWidth = getWidth();
                    groupHeight = getHeight();
                    dragWidth = dragView.getWidth();
                    dragHeight = dragView.getHeight();
                    dragView.getHitRect(rect);
                    if (rect.contains(touchX, touchY)) {
                        isTouchDrag = true;
                        startX = touchX;
                        startY = touchY;
                        startDX = touchX - dragView.getLeft();
                        startDY = touchY - dragView.getTop();
                        break;
                    }
                }
            }
        }
        // A touch that started outside every DragViewChild gets default handling.
        if (!isTouchDrag) {
            return super.onTouchEvent(event);
        }
        // If the first pointer index now belongs to another finger, the drag ends and the child
        // snaps from its last position.
        if (event.getPointerId(0) != pointerId) {
            isTouchDrag = false;
            isMoveDrag = false;
            adsorb(dragView, lastX, lastY);
            return super.onTouchEvent(event);
        }
        lastX = event.getX();
        lastY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float x = Math.abs(lastX - startX);
                float y = Math.abs(lastY - startY);
                // Once the distance from the down point passes 10 dp, isMoveDrag stays true until
                // the gesture ends.
                if (Math.sqrt(x * x + y * y) > DensityUtil.dp2px(10)) {
                    isMoveDrag = true;
                }
                if (isMoveDrag) {
                    move(dragView, lastX, lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMoveDrag) {
                    // Counts as a tap only when the touch lasts under 1000 ms and never passes the
                    // drag threshold.
                    boolean clickView = (System.currentTimeMillis() - lastDown) < 1000;
                    if (clickView) {
                        int touchX = (int) event.getX();
                        int touchY = (int) event.getY();
                        Rect rect = new Rect();
                        dragView.getHitRect(rect);
                        // Converts to the child's coordinates by subtracting its hit-rect origin.
                        View view = dragView.dispatchClick(touchX - rect.left, touchY - rect.top,
                                clickPadding, clickIds);
                        if (view != null && dragClickListener != null) {
                            dragClickListener.onClick(view);
                        }
                    }
                }
                // fall through: UP also ends the drag
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                // Every ending action clears both flags and snaps from the last recorded position.
                isTouchDrag = false;
                isMoveDrag = false;
                adsorb(dragView, lastX, lastY);
                break;
        }
        // Consuming the gesture, including the down event, keeps the following events coming here.
        return true;
    }

    /**
     * 自动运动到两边
     *
     * @param dragView DragView
     * @param aX       X坐标
     * @param aY       y坐标
     */
    private void adsorb(DragViewChild dragView, float aX, float aY) {
        if (!dragView.isAdsorbEnable()) {
            return;
        }
        // A release point on or outside the group's edges is not snapped.
        if (aX <= 0 || aX >= groupWidth
                || aY <= 0 || aY >= groupHeight) {
            return;
        }
        float endX = aX, endY = aY;
        // Only one axis changes; the far target is then clamped by move. For example, a group of
        // 1080×1920 with a release at (100, 500) picks LEFT, endX becomes -dragWidth, and the left
        // margin clamps to 0.
        switch (minDistance(aX, aY)) {
            case LEFT:
                endX = 0 - dragWidth;
                break;
            case RIGHT:
                endX = groupWidth;
                break;
            case TOP:
                endY = 0 - dragHeight;
                break;
            case BOTTOM:
                endY = groupHeight;
                break;
            default:
                break;
        }
        move(dragView, endX, endY);
    }

    /**
     * 移动View
     *
     * @param dragView DragView
     * @param aX       X坐标
     * @param aY       y坐标
     */
    private void move(DragViewChild dragView, float aX, float aY) {
        // Left is clamped to 0..groupWidth-dragWidth, and top likewise; right and bottom margins
        // are the remainder. E.g. group width 1080, child width 200, aX 1000, startDX 50: left 950
        // is clamped to 880, right margin 0.
        int left = (int) (aX - startDX);
        int top = (int) (aY - startDY);
        // Left is clamped to 0..groupWidth-dragWidth and top likewise; the right and bottom
        // margins take the remainder. For example, a group width of 1080, a child width of 200, aX
        // 1000 and startDX 50 give left 950, which clamps to 880 with a right margin of 0.
        if (left <= 0) {
            left = 0;
        }
        if (top <= 0) {
            top = 0;
        }
        if (left > groupWidth - dragWidth) {
            left = groupWidth - dragWidth;
        }
        if (top > groupHeight - dragHeight) {
            top = groupHeight - dragHeight;
        }
        dragView.dispatchMove(left, top, groupWidth - left - dragWidth,
                groupHeight - top - dragHeight);
        requestLayout();
    }

    /**
     * 计算贴近方位
     *
     * @param aX X坐标
     * @param aY y坐标
     * @return 方位
     */
    private int minDistance(float aX, float aY) {
        // Compares the distance to the nearer side with the distance to the nearer top or bottom
        // edge; ties go to LEFT or RIGHT.
        boolean isLeft = aX <= groupWidth - aX;
        boolean isTop = aY <= groupHeight - aY;
        if (isLeft && isTop) {
            return aX <= aY ? LEFT : TOP;
        }
        if (isLeft) {
            return (aX <= groupHeight - aY) ? LEFT : BOTTOM;
        }
        if (isTop) {
            return (groupWidth - aX <= aY) ? RIGHT : TOP;
        }
        return (groupWidth - aX <= groupHeight - aY) ? RIGHT : BOTTOM;
    }

    public interface OnDragClickListener {
        void onClick(View view);
    }
}

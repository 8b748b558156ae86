/*
 * Hides the soft keyboard when a finger goes down outside the focused EditText, and shows it on
 * request after a short delay. The owning Activity is expected to forward touches to
 * dispatchTouchEvent. Only ACTION_DOWN is examined there, and shouldTouchHideKeyboard decides from
 * the focused view and the registered ignore views whether hideSoftKeyBoard runs. Views added
 * through ignoreTouchHideSoftKeyboard act as touch zones that keep the keyboard open. The activity
 * and input method manager are shared by the methods until onDestroy clears them along with the
 * ignore list.
 */
package com.obvobex.core.support;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyBoardCompat {

    private Activity activity = null;

    private InputMethodManager inputMethodManager = null;

    /**
     * Views whose on-screen bounds suppress hiding; each is held at most once, since adding an
     * existing view is skipped.
     */
    private final List<View> mIgnoreTouchHideKeyboard = new ArrayList<>();

    public SoftKeyBoardCompat(Activity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void onDestroy() {
        this.activity = null;
        this.inputMethodManager = null;
        mIgnoreTouchHideKeyboard.clear();
    }

    /**
     * Only the press starts the check, so moves and releases of the same gesture are not examined.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View v = activity.getCurrentFocus();
        if (shouldTouchHideKeyboard(v, event)) {
            hideSoftKeyBoard();
        }
    }

    /**
     * Exceptions from the input method manager or the view are swallowed, so a failing call leaves
     * the keyboard as it was.
     */
    public void hideSoftKeyBoard() {
        try {
            if (inputMethodManager.isActive() && activity.getCurrentFocus() != null) {
                if (activity.getCurrentFocus() != null) {
                    View view = activity.getCurrentFocus();
                    if (view.getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Focus is cleared while the view cannot take focus in touch mode, then the
                    // flag is restored so the view can be focused again later.
                    view.setFocusableInTouchMode(false);
                    view.clearFocus();
                    view.setFocusableInTouchMode(true);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void showSoftKeyBoard(final EditText editText, long delayDuration) {
        // 限制最大延迟1s
        if (delayDuration > 1000) {
            // A request of 2500 ms thus waits 1000 ms; smaller values are passed through
            // unchanged.
            delayDuration = 1000;
        }
        if (editText == null) {
            return;
        }
        try {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing to show once onDestroy has released the input method manager.
                    if (inputMethodManager == null) {
                        return;
                    }
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }, delayDuration);
        } catch (Exception ignored) {
        }
    }

    public void ignoreTouchHideSoftKeyboard(View view) {
        if (!mIgnoreTouchHideKeyboard.contains(view)) {
            mIgnoreTouchHideKeyboard.add(view);
        }
    }

    public void resetTouchHideSoftKeyboard(View view) {
        if (mIgnoreTouchHideKeyboard.contains(view)) {
            mIgnoreTouchHideKeyboard.remove(view);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside both its
     * bounds and every ignore view; any other focus, or none, gives false. Bounds come from
     * getLocationInWindow plus width and height, and a touch exactly on an edge counts as outside
     * because the comparisons are strict.
     */
    private boolean shouldTouchHideKeyboard(View v, MotionEvent event) {
        boolean isIgnore = false;
        for (int i = 0; i < mIgnoreTouchHideKeyboard.size(); i++) {
            View ignoreView = mIgnoreTouchHideKeyboard.get(i);
            if (ignoreView != null) {
                int[] leftTop = {0, 0};
                ignoreView.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + ignoreView.getHeight();
                int right = left + ignoreView.getWidth();
                // Once any ignore view contains the point, isIgnore stays true for the rest of the
                // loop, so registration order does not matter.
                if (isIgnore || ((event.getX() > left && event.getX() < right)
                        && (event.getY() > top && event.getY() < bottom))) {
                    isIgnore = true;
                } else {
                    isIgnore = false;
                }
            }
        }
        if ((v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The && binds tighter, so this reads isIgnore || (insideX && insideY). Example: an
            // EditText at (100, 200) sized 300x50 spans x 100 to 400 and y 200 to 250; a press at
            // (50, 220) is outside, so the method returns true.
            return !(isIgnore || ((event.getX() > left) && (event.getX() < right))
                    && (event.getY() > top && event.getY() < bottom));
        }
        return false;
    }
}

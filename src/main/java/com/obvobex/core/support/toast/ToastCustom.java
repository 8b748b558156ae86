/*
 * Shows toasts by adding a view straight through WindowManager, so the display time can be any
 * number of milliseconds instead of only the two platform lengths. Each show() call appends the
 * toast to one static queue. A single loop on a static Handler shows the head, hides it after its
 * duration and then looks at the queue again, so toasts appear one at a time in the order shown.
 * mLoopRunning records whether that loop is scheduled, and show() starts the loop only when it is
 * idle. cancel() acts only on the toast at the head of the queue and cuts its remaining time
 * short.
 */
package com.obvobex.core.support.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class ToastCustom implements IToast {

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first
     * initializes this class, and every show, hide and queue step runs on that thread.
     */
    private static Handler mHandler = new Handler();
    private static BlockingQueue<ToastCustom> mQueue = new LinkedBlockingDeque<>(); // 队列
    /**
     * 0 while no loop is scheduled; show() raises it to 1 before posting mActive, and activeQueue
     * lowers it again when it finds the queue empty.
     */
    private static AtomicInteger mLoopRunning = new AtomicInteger(0);
    private static final Runnable mActive = new Runnable() {
        @Override
        public void run() {
            activeQueue();
        }
    };
    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            handleShow();
        }
    };
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            handleHide();
        }
    };
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private View mView; // 显示内容
    private long mDurationMillis; // 显示时长(MS)

    /**
     * BOTTOM here replaces the CENTER default set in the constructor; for example, LENGTH_SHORT
     * (0) yields a 1500 ms toast at the bottom edge.
     */
    public static IToast makeText(Context context, CharSequence s, long millis) {
        return new ToastCustom(context).setText(s).setDuration(millis).setGravity(Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds params for a wrap-content, translucent TYPE_TOAST window that takes neither focus nor
     * touches, so input keeps going to the app underneath, and that keeps the screen on while it
     * is visible.
     */
    public ToastCustom(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度设置WRAP_CONTENT
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度设置WRAP_CONTENT
        mParams.format = PixelFormat.TRANSLUCENT; // 透明
        mParams.windowAnimations = android.R.style.Animation_Toast; // 添加动画
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.setTitle("Toast");
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.gravity = Gravity.CENTER; // 居中
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public IToast setGravity(int gravity, int xOffset, int yOffset) {
        // getAbsoluteGravity turns relative START and END bits into LEFT and RIGHT for the current
        // layout direction; older releases use the gravity as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gravity = Gravity.getAbsoluteGravity(gravity, mContext.getResources().getConfiguration().getLayoutDirection());
        }
        mParams.gravity = gravity;
        // A FILL gravity needs weight 1 on that axis for the window to stretch across it.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            mParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            mParams.verticalWeight = 1.0f;
        }
        mParams.y = yOffset;
        mParams.x = xOffset;
        return this;
    }

    @Override
    public IToast setDuration(long millis) {
        if (millis < 0L) {
            mDurationMillis = 0L;
        }
        // LENGTH_SHORT is 0 and LENGTH_LONG is 1, so those two values map to fixed times and
        // anything else counts as milliseconds; for example, 3000 shows the toast for three
        // seconds, and a 1 ms duration cannot be requested.
        if (millis == Toast.LENGTH_SHORT) {
            mDurationMillis = 1500; // 秒/SHORT
        } else if (millis == Toast.LENGTH_LONG) {
            mDurationMillis = 2500; // 秒/LONG
        } else {
            mDurationMillis = millis;
        }

        return this;
    }

    @Override
    public IToast setView(View view) {
        mView = view;
        return this;
    }

    @Override
    public IToast setMargin(float horizontalMargin, float verticalMargin) {
        mParams.horizontalMargin = horizontalMargin;
        mParams.verticalMargin = verticalMargin;
        return this;
    }

    @Override
    public IToast setText(CharSequence s) {
        // Borrows the platform toast's default view to get its styling, writes the text into its
        // android.R.id.message child and wraps it with 60 dp of padding above and below; if the
        // platform returns no view, the current view is kept.
        View view = Toast.makeText(mContext, s, Toast.LENGTH_SHORT).getView();
        if (view != null) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setPadding(0, dip2px(mContext, 60.0f), 0, dip2px(mContext, 60.0f));
            TextView textView = view.findViewById(android.R.id.message);
            textView.setText(s);
            linearLayout.addView(view);
            setView(linearLayout);
        }
        return this;
    }

    @Override
    public void show() {
        mQueue.offer(this);
        // The loop starts only when none is scheduled; otherwise the running loop reaches this
        // toast after the earlier ones expire.
        if (mLoopRunning.get() == 0) {
            mLoopRunning.incrementAndGet();
            mHandler.post(mActive);
        }
    }

    @Override
    public void cancel() {
        if (mLoopRunning.get() == 0 && mQueue.isEmpty()) {
            return;
        }
        // Only the displayed head is cut short. The pending mActive is dropped, then hide and a
        // fresh pass are posted in that order, so the next toast is picked only after this one has
        // been dequeued. A toast waiting further back stays queued.
        if (equals(mQueue.peek())) {
            mHandler.removeCallbacks(mActive);
            mHandler.post(mHide);
            mHandler.post(mActive);
        }
    }

    /**
     * 添加到窗口中显示
     */
    private void handleShow() {
        if (mView != null) {
            // addView fails for a view that is already attached, so a view still in a window is
            // removed first.
            if (mView.getParent() != null) {
                mWindowManager.removeView(mView);
            }
            mWindowManager.addView(mView, mParams);
        }
    }

    /**
     * 从当前显示队列中移除
     */
    private void handleHide() {
        if (mView != null) {
            if (mView.getParent() != null) {
                mWindowManager.removeView(mView);
            }
            // With mView cleared, a later show of this instance adds nothing until setView or
            // setText supplies a new view.
            mView = null;
        }
        // The head is dequeued when it is this toast, shown or not, so a toast without a view
        // does not hold the queue. A repeated hide, once another toast leads, does nothing.
        if (equals(mQueue.peek())) {
            mQueue.poll();
        }
    }

    /**
     * 循环执行队列
     */
    private static void activeQueue() {
        ToastCustom toast = mQueue.peek();
        if (toast == null) {
            mLoopRunning.decrementAndGet();
        } else {
            // Hide and the next pass share one delay, and hide is posted first, so this toast is
            // already dequeued when the next pass peeks. For example, a 2500 ms toast is hidden
            // and its successor shown about 2500 ms after this pass.
            mHandler.post(toast.mShow);
            mHandler.postDelayed(toast.mHide, toast.mDurationMillis);
            mHandler.postDelayed(mActive, toast.mDurationMillis);
        }
    }

    /**
     * dp转px
     *
     * @param context  Context
     * @param dpVal    dp
     * @return px
     */
    private static int dip2px(Context context, float dpVal) {
        // Rounds to the nearest pixel: 60 dp at density 2.0 gives 60*2+0.5 = 120.5, which is cast
        // to 120; at density 1.5 it gives 90.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

}

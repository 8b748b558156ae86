/*
 * A layout that inflates an error panel with a message text and a retry button, and passes retry
 * clicks to a listener set later. showError shows it at once at full opacity. hideError fades it
 * out over 300 ms and then posts a runnable that sets it GONE. showError removes that pending
 * runnable, so a show that comes quickly after a hide stays visible.
 */
package com.obvobex.core.web.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvobex.core.R;

public class BasicErrorView extends RelativeLayout {

    /**
     * Set by showError; until the view has been shown once, hideError does nothing.
     */
    private boolean mShow = false;
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public BasicErrorView(Context context) {
        this(context, null);
    }

    public BasicErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.qdoo_base_web_error, this);
        // The listener is read at click time, so it may be set after inflation; with no listener
        // set, a click is ignored.
        findViewById(R.id.qdoo_base_web_error_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onClick(v);
            }
        });
    }

    public void setErrorMsg(String msg) {
        ((TextView) findViewById(R.id.qdoo_base_web_error_msg)).setText(msg);
    }

    private View.OnClickListener listener;

    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void showError() {
        removeCallbacks(mHideRunnable);
        mShow = true;
        setVisibility(VISIBLE);
        // Stops a fade-out still running and restores full opacity, which a fade-out leaves at
        // zero.
        animate().cancel();
        setAlpha(1F);
    }

    public void hideError() {
        if (mShow) {
            animate().alpha(0f).setDuration(300).start();
            // Drops any earlier pending hide, so GONE lands 300 ms after the latest call, when the
            // fade ends.
            removeCallbacks(mHideRunnable);
            postDelayed(mHideRunnable, 300);
        }
    }
}

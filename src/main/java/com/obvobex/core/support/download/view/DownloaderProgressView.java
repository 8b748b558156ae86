/*
 * Draws one task as a progress bar, a status label, a busy spinner and a speed line, each time the
 * base class refreshes. Each refresh rebinds the click handler to the current task and maps the
 * progress through an easing curve onto the bar. It then picks the label and speed texts from the
 * task's state flags, checked in a fixed order.
 */
package com.obvobex.core.support.download.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.support.download.core.DownloaderTask;
import com.obvobex.core.utils.NumberUtil;
import com.obvobex.core.utils.PackageUtil;
import com.obvobex.core.utils.SizeUtil;

public class DownloaderProgressView extends BaseDownloaderView {

    public DownloaderProgressView(Context context) {
        super(context);
    }

    public DownloaderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloaderProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.qdoo_base_view_down_progress;
    }

    @Override
    protected void onInitView() {
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onRefreshProgress(final DownloaderTask task) {

        //点击状态
        findViewById(R.id.qdoo_base_down_state_click).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every refresh, so a tap acts on the state seen at
                // the last redraw; waiting or downloading tasks ignore taps.
                if (task.isSuccess()) {
                    task.openFile();
                } else if (task.isPaused() || task.isFailure() || task.isUnknown()) {
                    task.start();
                }
            }
        });

        // Progress is treated as a percentage from 0 to 100: it is divided by 100 for the curve
        // and shown with a % sign.
        float percent = task.getCurrentProgress();
        int speed = task.getCurrentSpeed();

        ProgressBar progress = findViewById(R.id.qdoo_base_down_progress_bar);
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // The curve is ((2x-1)^3+1)/2, mapping 0 to 0, 0.5 to 0.5 and 1 to 1, steep near
                // both ends and flat around the middle. Example: 25% gives (-0.125+1)*0.5 =
                // 0.4375, so the bar shows 43; 75% gives 56.
                float y = (x * 2 - 1) * (x * 2 - 1) * (x * 2 - 1) + 1;
                return y * 0.5F;
            }
        };
        progress.setProgress((int) (100 * interpolator.getInterpolation(percent / 100f)));

        TextView progressTxv = findViewById(R.id.qdoo_base_down_progress_text);
        ProgressBar progressLoading = findViewById(R.id.qdoo_base_down_progress_loading);

        if (task.isWaiting()) {
            progressLoading.setVisibility(VISIBLE);
        } else {
            progressLoading.setVisibility(GONE);
        }

        // Deleted is checked first and waiting second, so those labels win even if success or
        // downloading is also reported.
        if (task.isDeleted()) {
            progressTxv.setText(R.string.qdoo_base_down_download);
        } else if (task.isWaiting()) {
            progressTxv.setText(R.string.qdoo_base_down_wait);
        } else if (task.isSuccess()) {
            // A finished task whose package name is set but not installed is offered for install;
            // with no package name, or once installed, it is offered for opening.
            if (!TextUtils.isEmpty(task.getPackageName())
                    && !PackageUtil.checkAppInstalled(getContext(), task.getPackageName())) {
                progressTxv.setText(R.string.qdoo_base_down_install);
            } else {
                progressTxv.setText(R.string.qdoo_base_down_open);
            }
            // Success forces a full bar, overriding the curved value set above.
            progress.setProgress(100);
        } else if (task.isDownloading()) {
            progressTxv.setText((NumberUtil.toFixed(percent, 2) + "%").toUpperCase());
        } else if (task.isPaused()) {
            progressTxv.setText(R.string.qdoo_base_down_resume);
        } else if (task.isFailure()) {
            progressTxv.setText(R.string.qdoo_base_down_retry);
        } else {
            progressTxv.setText(R.string.qdoo_base_down_download);
        }

        TextView speedv = findViewById(R.id.qdoo_base_down_progress_speed);
        // Made visible first so that only the deleted case and the final fallback hide it;
        // otherwise a line hidden by an earlier refresh would stay hidden.
        speedv.setVisibility(VISIBLE);

        if (task.isDeleted()) {
            speedv.setVisibility(GONE);
        } else if (task.isDownloading()) {
            speedv.setText((SizeUtil.getFormatSize(speed) + "/S").toUpperCase());
        } else if (task.isPaused()) {
            speedv.setText(R.string.qdoo_base_down_paused);
        } else if (task.isWaiting()) {
            speedv.setText(R.string.qdoo_base_down_waiting);
        } else if (task.isFailure()) {
            // The error code is passed as a string into the formatted failure text.
            speedv.setText(getResources().getString(R.string.qdoo_base_down_failure, "" + task.getErrorCode()));
        } else {
            speedv.setVisibility(GONE);
        }
    }

}

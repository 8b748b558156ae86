/*
 * Draws one task as a full row: icon, title, progress bar and label, speed line, size line and a
 * delete button, all rewritten on each base-class refresh. Both click handlers are rebound every
 * refresh to the current task. The row tap opens, restarts or pauses the task, and the delete
 * button asks for confirmation before deleting it. The label and speed texts follow the task's
 * state flags in a fixed order, and the bar maps progress through an easing curve.
 */
package com.obvobex.core.support.download.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.support.AlertDialogCompat;
import com.obvobex.core.support.download.core.DownloaderTask;
import com.obvobex.core.utils.NumberUtil;
import com.obvobex.core.utils.PackageUtil;
import com.obvobex.core.utils.SizeUtil;
import com.obvobex.core.view.NetImageView;

public class DownloaderStateView extends BaseDownloaderView {

    public DownloaderStateView(Context context) {
        super(context);
    }

    public DownloaderStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloaderStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.qdoo_base_view_down_state;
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
                // Unlike DownloaderProgressView, a downloading task is paused on tap; waiting
                // tasks still ignore taps.
                if (task.isSuccess()) {
                    task.openFile();
                } else if (task.isPaused() || task.isFailure() || task.isUnknown()) {
                    task.start();
                } else if (task.isDownloading()) {
                    task.pause();
                }
            }
        });

        float percent = task.getCurrentProgress();
        int speed = task.getCurrentSpeed();

        long downloaded = task.getCurrentSize();
        long total = task.getTotalSize();

        // Falls back to the file name when the title is null or empty.
        String title = task.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = task.getFileName();
        }

        //删除
        View delete = findViewById(R.id.qdoo_base_down_state_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog cannot be cancelled, so it closes only through one of its two
                // buttons, and only the positive one deletes the task.
                AlertDialogCompat.newBuilder(v.getContext())
                        .setCancelable(false)
                        .setMessage(R.string.qdoo_base_down_delete_tips)
                        .setNegativeButton(R.string.qdoo_base_down_delete_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.qdoo_base_down_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                task.delete();
                            }
                        })
                        .show();
            }
        });
        // Hidden for a deleted task and shown in every other state, so a button hidden earlier
        // comes back when the state changes.
        if (task.isDeleted()) {
            delete.setVisibility(GONE);
        } else {
            delete.setVisibility(VISIBLE);
        }

        ((NetImageView) findViewById(R.id.qdoo_base_down_state_icon))
                .setImageUrl(task.getIcon(), R.mipmap.qdoo_base_icon_down_icon_default);

        ProgressBar progress = findViewById(R.id.qdoo_base_down_state_progress);
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // Same curve as the progress view, ((2x-1)^3+1)/2. Example: 10% gives x = 0.1,
                // (-0.8)^3 = -0.512, (1-0.512)*0.5 = 0.244, so the bar shows 24; 50% stays at 50.
                float y = (x * 2 - 1) * (x * 2 - 1) * (x * 2 - 1) + 1;
                return y * 0.5F;
            }
        };
        progress.setProgress((int) (100 * interpolator.getInterpolation(percent / 100f)));

        TextView progressTxv = findViewById(R.id.qdoo_base_down_state_progress_text);
        ProgressBar progressLoading = findViewById(R.id.qdoo_base_down_state_progress_loading);
        if (task.isWaiting()) {
            progressLoading.setVisibility(VISIBLE);
        } else {
            progressLoading.setVisibility(GONE);
        }

        // Deleted wins over every other flag, then waiting, so those labels show even if success
        // or downloading is also reported.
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

        TextView titlev = findViewById(R.id.qdoo_base_down_state_title);
        titlev.setText(title);

        TextView speedv = findViewById(R.id.qdoo_base_down_state_speed);
        // Unlike the progress view, the speed line is emptied instead of hidden, so its visibility
        // is never changed here.
        if (task.isDeleted()) {
            speedv.setText("");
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
            speedv.setText("");
        }

        TextView sizev = findViewById(R.id.qdoo_base_down_state_size);
        // A total of 0 or less shows dashes; otherwise downloaded and total sizes are formatted,
        // joined by a slash and upper-cased.
        if (total > 0) {
            sizev.setText((SizeUtil.getFormatSize(downloaded) + "/" + SizeUtil.getFormatSize(total)).toUpperCase());
        } else {
            sizev.setText("- / -");
        }

    }

}

/*
 * Shows a non-cancelable dialog describing a DownloaderTask through an icon, a title and a
 * progress view. The views are bound in onInitView and the task arrives through setDownloaderTask.
 * Both methods call refresh, and onRefreshView checks each piece for null, so either order works.
 * The cancel button only dismisses the dialog and does not touch the task.
 */
package com.obvobex.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.support.download.core.DownloaderTask;
import com.obvobex.core.support.download.view.DownloaderProgressView;
import com.obvobex.core.ui.BaseDialog;
import com.obvobex.core.view.NetImageView;

public class DownDialog extends BaseDialog {

    private TextView mDownloaderTitle = null;
    private NetImageView mDownloaderIcon = null;
    private DownloaderProgressView mDownloaderProgressView = null;
    /**
     * Source of every displayed value; until it is set, onRefreshView leaves all three views
     * untouched.
     */
    private DownloaderTask mDownloaderTask = null;

    public DownDialog(@NonNull Context context) {
        super(context);
    }

    public DownDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DownDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.NO_GRAVITY;
    }

    @Override
    protected int getContentAnimation() {
        return R.style.QDooAnim_WindowBottom;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_dialog_down;
    }

    @Override
    protected void onInitView(View view) {
        // 点击空白处不取消
        setCancelable(false);
        view.findViewById(R.id.qdoo_base_down_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDownloaderIcon = view.findViewById(R.id.qdoo_base_down_dialog_img);
        mDownloaderTitle = view.findViewById(R.id.qdoo_base_down_dialog_title);
        mDownloaderProgressView = view.findViewById(R.id.qdoo_base_down_dialog_progress);
        // Fills the views if setDownloaderTask already ran before the layout was inflated.
        refresh();
    }

    public void setDownloaderTask(DownloaderTask downloaderTask) {
        mDownloaderTask = downloaderTask;
        refresh();
    }

    @Override
    protected void onRefreshView() {
        super.onRefreshView();
        if (null != mDownloaderTask) {
            if (null != mDownloaderProgressView) {
                // The progress view is handed the task on every refresh, so a later
                // setDownloaderTask rebinds it to the new task.
                mDownloaderProgressView.setDownloadTask(mDownloaderTask);
            }
            if (null != mDownloaderIcon) {
                // The default icon resource is passed along with the task's icon URL.
                mDownloaderIcon.setImageUrl(mDownloaderTask.getIcon(), R.mipmap.qdoo_base_icon_down_icon_default);
            }
            String title = mDownloaderTask.getTitle();
            // A task with a null or empty title shows its file name instead.
            if (TextUtils.isEmpty(title)) {
                title = mDownloaderTask.getFileName();
            }
            if (mDownloaderTitle != null) {
                mDownloaderTitle.setText(title);
            }
        }
    }
}

/*
 * Shows a non-cancelable agreement prompt and reports the user's choice through OnAgreeListener.
 * onInitView wires both buttons and binds the text view. setText and onInitView both call refresh,
 * so the text appears whichever of them runs first. Rejecting goes through a second confirmation
 * alert, and only confirming there closes this dialog and calls onReject.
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
import com.obvobex.core.support.AlertDialogCompat;
import com.obvobex.core.ui.BaseDialog;
import com.obvobex.core.utils.TextUtil;

public class AgreeDialog extends BaseDialog {

    /**
     * Read at click time, so it may be set before or after showing; when null, the buttons only
     * close dialogs.
     */
    private OnAgreeListener mOnAgreeListener = null;
    private String mText = null;
    private TextView mTv = null;

    public AgreeDialog(@NonNull Context context) {
        super(context);
    }

    public AgreeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AgreeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnAgreeListener(OnAgreeListener listener) {
        mOnAgreeListener = listener;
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
        return R.layout.qdoo_base_dialog_agree;
    }

    @Override
    protected void onInitView(View view) {
        // 点击空白处不取消
        setCancelable(false);
        // Reject does not close this dialog directly; it opens a non-cancelable confirmation alert
        // on top of it.
        view.findViewById(R.id.qdoo_base_agree_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogCompat.newBuilder(v.getContext()).setCancelable(false)
                        .setMessage(R.string.qdoo_base_agree_reject_tips)
                        .setNegativeButton(R.string.qdoo_base_agree_reject_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Backing out closes only the confirmation alert, leaving the
                                // agreement dialog open for another choice.
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.qdoo_base_agree_reject_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming closes the alert and then this dialog before onReject runs.
                        dialog.dismiss();
                        dismiss();
                        if (mOnAgreeListener != null) {
                            mOnAgreeListener.onReject();
                        }
                    }
                }).show();
            }
        });
        view.findViewById(R.id.qdoo_base_agree_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling onAgree, the same order as the reject path.
                dismiss();
                if (mOnAgreeListener != null) {
                    mOnAgreeListener.onAgree();
                }
            }
        });
        mTv = view.findViewById(R.id.qdoo_base_agree_dialog_text);
        // Applies text stored by an earlier setText, which onRefreshView skipped while mTv was
        // still null.
        refresh();
    }

    public void setText(String text) {
        mText = text;
        refresh();
    }

    @Override
    protected void onRefreshView() {
        super.onRefreshView();
        // Null or empty text leaves whatever the layout's text view already shows.
        if (mTv != null && !TextUtils.isEmpty(mText)) {
            TextUtil.setTextViewText(mTv, mText);
        }
    }

    /**
     * Each confirmed choice calls exactly one of these two methods.
     */
    public interface OnAgreeListener {
        void onAgree();

        void onReject();
    }
}

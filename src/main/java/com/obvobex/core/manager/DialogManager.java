/*
 * Serializes on-screen dialogs through two independent queues kept in static state. Plain Dialogs
 * sit in a stack of showing entries plus a pending list. A new one appears only when nothing is
 * showing or its priority beats the top entry, which is then hidden rather than dismissed. Each
 * dismissal pops that entry, and nextDialog either shows the best pending entry or reveals the top
 * again. DialogFragments are shown one at a time in request order, held back while one is
 * displayed or while paused, and released by hideDialog or resume.
 */
package com.obvobex.core.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.obvobex.core.inters.IWidget;
import com.obvobex.core.inters.IWidgetWrapper;
import com.obvobex.core.ui.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogManager {

    private DialogManager() {

    }

    /**
     * 显示弹窗
     *
     * @param context  {@link Context}
     * @param widget   {@link IWidget}
     */
    public static void showDialog(@NonNull Context context, final IWidget widget) {
        if (widget != null) {
            // The anonymous BaseDialog takes its layout, animation, gravity and size from the
            // widget. It hands the widget a wrapper that routes refresh, dismiss, delayed dismiss
            // and cancelable calls back to this dialog.
            Dialog dialog = new BaseDialog(context) {
                @Override
                protected int getContentAnimation() {
                    return widget.getContentAnimation();
                }

                @Override
                protected int getContentLayoutId() {
                    return widget.getContentLayoutId();
                }

                @Override
                protected int getContentGravity() {
                    return widget.getContentGravity();
                }

                @Override
                protected void onInitView(View view) {
                    widget.onInitView(view, new IWidgetWrapper() {
                        @Override
                        public void callRefresh() {
                            refresh();
                        }

                        @Override
                        public void callDismiss() {
                            dismiss();
                        }

                        @Override
                        public void callDelayDismiss(int delay) {
                            delayDismiss(delay);
                        }

                        @Override
                        public void callSetCancelable(boolean state) {
                            setCancelable(state);
                        }
                    });
                }

                @Override
                protected int getContentHeight() {
                    return widget.getContentHeight();
                }

                @Override
                protected int getContentWidth() {
                    return widget.getContentWidth();
                }
            };
            // Without a window, the dialog is neither queued nor shown.
            Window window = dialog.getWindow();
            if (window != null) {
                DialogBean dialogBean = new DialogBean();
                dialogBean.setDialog(dialog);
                dialogBean.setDialogView(window.getDecorView());
                show(dialogBean);
            }
        }

    }

    /**
     * Uses priority 0, so the dialog appears at once only if nothing is showing or the top entry
     * has a negative priority.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                DialogBean dialogBean = new DialogBean();
                dialogBean.setDialog(dialog);
                dialogBean.setDialogView(window.getDecorView());
                show(dialogBean);
            }
        }
    }

    /**
     * Higher numbers win; for example, a priority 5 dialog appears over a showing priority 0 one.
     */
    public static void showDialog(Dialog dialog, int priority) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                DialogBean dialogBean = new DialogBean();
                dialogBean.setDialog(dialog);
                dialogBean.setDialogView(window.getDecorView());
                dialogBean.setPriority(priority);
                show(dialogBean);
            }
        }
    }

    private static void show(final DialogBean newDialog) {
        // This replaces any dismiss listener set earlier on the dialog, because the queue depends
        // on this listener to pop the entry and advance.
        newDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentDialogList.remove(newDialog);
                nextDialog();
            }
        });

        // An empty stack shows the dialog at once; otherwise only the top entry is compared.
        if (currentDialogList.size() == 0) {
            newDialog.getDialog().show();
            currentDialogList.add(newDialog);
        } else if (newDialog.getPriority() > currentDialogList.get(currentDialogList.size() - 1).getPriority()) {
            newDialog.getDialog().show();
            // The covered dialog is hidden but stays in the stack, so it can become visible again
            // when the one above it is dismissed.
            currentDialogList.get(currentDialogList.size() - 1).getDialogView().setVisibility(View.INVISIBLE);
            currentDialogList.add(newDialog);
        } else {
            // Ties and lower priorities wait here; for example, with a priority 0 dialog on
            // screen, another priority 0 dialog is queued.
            dialogList.add(newDialog);
        }
    }

    private static final List<DialogBean> dialogList = new ArrayList<>();
    /**
     * Showing entries from bottom to top; only the last one is visible, and those below it were
     * hidden when covered.
     */
    private static final List<DialogBean> currentDialogList = new ArrayList<>();

    /**
     * Runs after each dismissal, so the stack top is whatever remains below the dismissed entry.
     */
    private static void nextDialog() {
        if (dialogList.size() == 0) {
            if (currentDialogList.size() > 0) {
                currentDialogList.get(currentDialogList.size() - 1).getDialogView().setVisibility(View.VISIBLE);
            }
        } else {
            if (currentDialogList.size() > 0) {
                DialogBean currentDialog = currentDialogList.get(currentDialogList.size() - 1);
                DialogBean nextDialog = dialogList.get(0);
                // Picks the highest pending priority, and the strict comparison keeps the earliest
                // entry among ties; for example, pending [2, 7, 7] yields the first 7.
                for (int i = 0; i < dialogList.size(); i++) {
                    if (nextDialog.getPriority() < dialogList.get(i).getPriority()) {
                        nextDialog = dialogList.get(i);
                    }
                }
                // A pending entry covers the remaining top only with a strictly higher priority.
                // For example, a top of 3 and a best pending of 7 shows the 7 while the 3 stays
                // hidden.
                if (currentDialog.getPriority() < nextDialog.getPriority()) {
                    nextDialog.getDialog().show();
                    currentDialogList.add(nextDialog);
                    dialogList.remove(nextDialog);
                } else {
                    // Otherwise the top, hidden when it was covered, becomes visible again and
                    // pending entries keep waiting.
                    currentDialogList.get(currentDialogList.size() - 1).getDialogView().setVisibility(View.VISIBLE);
                }
            } else {
                // With nothing left on screen, the best pending entry is shown whatever its
                // priority.
                DialogBean nextDialog = dialogList.get(0);
                for (int i = 0; i < dialogList.size(); i++) {
                    if (nextDialog.getPriority() < dialogList.get(i).getPriority()) {
                        nextDialog = dialogList.get(i);
                    }
                }
                nextDialog.getDialog().show();
                currentDialogList.add(nextDialog);
                dialogList.remove(nextDialog);
            }
        }
    }

    /**
     * True between pause and resume; fragment requests only queue meanwhile.
     */
    private static final AtomicBoolean sPaused = new AtomicBoolean(false);
    /**
     * True from showing a fragment until hideDialog, so at most one fragment is shown through this
     * path at a time.
     */
    private static final AtomicBoolean sDisplayed = new AtomicBoolean(false);
    private static final List<Event> sEvent = new ArrayList<>();

    public static void showDialog(@NonNull FragmentActivity activity,
                                  @NonNull DialogFragment dialogFragment, String tag) {

        Event evt = new Event(activity, dialogFragment, tag);
        // For example, two quick calls show the first fragment and queue the second.
        if (sDisplayed.get() || sPaused.get()) {
            sEvent.add(evt);
        } else {
            showFragment(evt);
        }
    }

    public static void hideDialog(@NonNull FragmentActivity activity,
                                  @NonNull DialogFragment dialogFragment) {
        // Only clears the flag and advances the queue; the fragment itself is not dismissed here.
        sDisplayed.set(false);
        nextFragment();
    }

    public static void pause() {
        sPaused.set(true);
    }

    public static void resume() {
        sPaused.set(false);
        nextFragment();
    }

    /**
     * Only one event is taken, because showFragment sets the displayed flag and blocks the rest until the
     * next hideDialog.
     */
    private static void nextFragment() {
        if (!(sDisplayed.get() || sPaused.get()) && sEvent.size() > 0) {
            Event event = sEvent.get(0);
            sEvent.remove(0);
            showFragment(event);
        }
    }

    private static void showFragment(Event event) {
        if (!(sDisplayed.get() || sPaused.get())) {
            sDisplayed.set(true);
            // An already added fragment is shown with a transaction, since DialogFragment.show
            // would try to add it a second time.
            if (event.dialogFragment.isAdded()) {
                event.activity.getSupportFragmentManager().beginTransaction().show(event.dialogFragment).commit();
            } else {
                event.dialogFragment.show(event.activity.getSupportFragmentManager(), event.tag);
            }
        }
    }

    /**
     * One pending fragment request, keeping the activity and tag given at request time.
     */
    private static class Event {
        private FragmentActivity activity;
        private DialogFragment dialogFragment;
        private String tag;

        Event(FragmentActivity activity, DialogFragment dialogFragment, String tag) {
            this.activity = activity;
            this.dialogFragment = dialogFragment;
            this.tag = tag;
        }
    }

    /**
     * Queue entry for a plain Dialog. Its window's decor view is what gets hidden and revealed,
     * and priority defaults to 0.
     */
    private static class DialogBean {

        private Dialog dialog;
        private View dialogView;
        private int priority;

        Dialog getDialog() {
            return dialog;
        }

        void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        View getDialogView() {
            return dialogView;
        }

        void setDialogView(View dialogView) {
            this.dialogView = dialogView;
        }

        int getPriority() {
            return priority;
        }

        void setPriority(int priority) {
            this.priority = priority;
        }

    }

}

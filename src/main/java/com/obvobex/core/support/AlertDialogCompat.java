package com.obvobex.core.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows platform alert dialogs. The platform AlertDialog is used so the dialog works
 * with any context theme, AppCompat or not.
 */
public class AlertDialogCompat {

    private AlertDialogCompat() {

    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setters return the same builder so calls can be chained before show().
     */
    public static class Builder {

        private final AlertDialog.Builder mBuilder;

        private Builder(Context context) {
            mBuilder = new AlertDialog.Builder(context);
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder setMessage(int messageId) {
            mBuilder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        /**
         * The items come from an array resource; the listener gets the index of the tapped item.
         */
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            mBuilder.setItems(itemsId, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setNeutralButton(textId, listener);
            return this;
        }

        /**
         * Creates the dialog and shows it at once.
         */
        public AlertDialog show() {
            return mBuilder.show();
        }
    }
}

/*
 * Gathers results from a fixed number of callbacks indexed 0 to size-1 and calls onResult once
 * every index has reported, passing the full map of response/exception pairs.
 */
package com.obvobex.core.utils;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class CallbackUtil {

    public abstract static class CallbackHolder<R> {

        private int size;
        @SuppressLint("UseSparseArrays")
        private HashMap<Integer, CallbackResult<R>> respData = new HashMap<>();

        public CallbackHolder(int size) {
            this.size = size;
        }

        /**
         * All indices are re-checked on each report. onResult therefore runs on the last missing
         * report and again on any later one, including a repeated index that overwrites an earlier
         * result. Indices outside 0..size-1 are stored but never waited for.
         */
        public void result(int index, R resp, Exception error) {
            respData.put(index, new CallbackResult<>(resp, error));
            boolean ok = true;
            for (int i = 0; i < size; i++) {
                ok = ok && respData.containsKey(i);
            }
            if (ok) {
                onResult(respData);
            }
        }

        protected abstract void onResult(HashMap<Integer, CallbackResult<R>> respData);

    }

    public static class CallbackResult<R> {

        private R resp;
        private Exception error;

        public CallbackResult(R resp, Exception error) {
            this.resp = resp;
            this.error = error;
        }

        public R getResp() {
            return resp;
        }

        public Exception getError() {
            return error;
        }

    }
}

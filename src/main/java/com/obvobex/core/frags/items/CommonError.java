/*
 * A static list cell that inflates the common error layout, binds nothing and uses the full span
 * count, so it fills a row alone.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.R;
import com.obvobex.core.adapter.item.ItemView;

public class CommonError extends ItemView<Object> {

    /**
     * No data is stored; bindView stays empty because the layout never changes.
     */
    public CommonError() {
        super(null);
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_common_error, parent, false);
    }

    @Override
    public void bindView(View view, Object data) {
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }
}

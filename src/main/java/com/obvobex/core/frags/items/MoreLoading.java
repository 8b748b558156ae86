/*
 * Places a full-width row inflated from the more-loading layout. It carries no data, so the
 * constructor passes null and bindView has nothing to fill in.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.R;
import com.obvobex.core.adapter.item.ItemView;

public class MoreLoading extends ItemView<Object> {

    public MoreLoading() {
        super(null);
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_more_loading, parent, false);
    }

    @Override
    public void bindView(View view, Object data) {

    }
}

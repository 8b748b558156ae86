/*
 * Plain view holder that only wraps the item view; bind state lives in the ItemView.
 */
package com.obvobex.core.adapter.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ItemHolder
 *
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }
}

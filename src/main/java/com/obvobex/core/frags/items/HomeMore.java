/*
 * Shows a category group's name in a half-width cell, so two fit side by side in the grid. This
 * class registers no click handler of its own.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.request.model.ItemCategoryGroupModel;

public class HomeMore extends ItemView<ItemCategoryGroupModel> {

    public HomeMore(ItemCategoryGroupModel data) {
        super(data);
    }

    @Override
    public int getSpanSize(int spanCount) {
        // An odd span count rounds down, so 5 gives 2.
        return spanCount / 2;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_more, parent, false);
    }

    @Override
    public void bindView(View view, ItemCategoryGroupModel data) {
        TextView textView = view.findViewById(R.id.item_qdoo_base_home_more_text);
        textView.setText(data.getName());
    }
}

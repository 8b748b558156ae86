/*
 * Shows one app as a full-width list row with its icon, name and description. Tapping the row
 * opens the app through the model's jump method.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.adapter.interfaces.IAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.request.model.ItemAppModel;
import com.obvobex.core.view.NetImageView;

public class MoreApp extends ItemView<ItemAppModel> {

    public MoreApp(ItemAppModel data) {
        super(data);
        // The handler reads the model from the item it receives rather than from a captured
        // variable.
        click(new OnCellClickListener<ItemAppModel>() {
            @Override
            public void onClick(IAdapter adapter, View view, ItemView<ItemAppModel> itemView) {
                itemView.getData().jump(view.getContext());
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_more_app, parent, false);
    }

    @Override
    public void bindView(View view, ItemAppModel data) {
        NetImageView iconView = view.findViewById(R.id.item_qdoo_base_user_app_icon);
        iconView.setImageUrl(data.getApp().getIcon(), R.mipmap.qdoo_base_icon_default);
        TextView titleTextView = view.findViewById(R.id.item_qdoo_base_user_app_name);
        titleTextView.setText(data.getApp().getName());
        TextView descTextView = view.findViewById(R.id.item_qdoo_base_user_app_desc);
        descTextView.setText(data.getApp().getDesc());
    }

    @Override
    public int getSpanSize(int spanCount) {
        // Returning the full span count gives each app a whole row, so the list reads as a single
        // column.
        return spanCount;
    }
}

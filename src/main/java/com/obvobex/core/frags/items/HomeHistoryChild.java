/*
 * Displays one app as an icon-only cell inside the history section's nested grid. The cell takes a
 * fifth of the span count, so five fit a row. Tapping it calls the app model's jump with the
 * view's context.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.R;
import com.obvobex.core.adapter.interfaces.IAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.request.model.ItemAppModel;
import com.obvobex.core.view.NetImageView;

public class HomeHistoryChild extends ItemView<ItemAppModel> {

    public HomeHistoryChild(ItemAppModel data) {
        super(data);
        click(new OnCellClickListener<ItemAppModel>() {
            @Override
            public void onClick(IAdapter adapter, View view, ItemView<ItemAppModel> itemView) {
                itemView.getData().jump(view.getContext());
            }
        });
    }

    @Override
    public int getSpanSize(int spanCount) {
        // A span count of 10 gives 2 per cell. Counts not divisible by five round down, so 12 also
        // gives 2 and five cells use 10 of the spans.
        return spanCount / 5;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_history_child, parent, false);
    }

    @Override
    public void bindView(View view, ItemAppModel data) {
        NetImageView iconView = view.findViewById(R.id.item_qdoo_base_home_history_icon);
        iconView.setImageUrl(data.getApp().getIcon(), R.mipmap.qdoo_base_icon_default);
    }
}

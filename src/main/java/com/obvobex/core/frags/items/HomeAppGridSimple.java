/*
 * Displays one app as a grid cell with its icon and name. The cell takes a quarter of the grid's
 * span count, so four fit a row. Tapping the cell calls the app model's jump with the tapped
 * view's context.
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

public class HomeAppGridSimple extends ItemView<ItemAppModel> {

    public HomeAppGridSimple(ItemAppModel data) {
        super(data);
        // The click handler is registered once at construction. It reads the model from the item
        // it receives, not from a captured variable.
        click(new OnCellClickListener<ItemAppModel>() {
            @Override
            public void onClick(IAdapter adapter, View view, ItemView<ItemAppModel> itemView) {
                itemView.getData().jump(view.getContext());
            }
        });
    }

    @Override
    public int getSpanSize(int spanCount) {
        // Integer division rounds down: a span count of 20 gives 5, while 18 gives 4, so four such
        // cells use 16 of the 18 spans.
        return spanCount / 4;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_app_grid_simple, parent, false);
    }

    @Override
    public void bindView(View view, ItemAppModel data) {
        NetImageView iconView = view.findViewById(R.id.item_qdoo_base_home_app_icon);
        iconView.setImageUrl(data.getApp().getIcon(), R.mipmap.qdoo_base_icon_default);
        TextView nameView = view.findViewById(R.id.item_qdoo_base_home_app_name);
        nameView.setText(data.getApp().getName());
    }
}

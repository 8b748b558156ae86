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
        click(new OnCellClickListener<ItemAppModel>() {
            @Override
            public void onClick(IAdapter adapter, View view, ItemView<ItemAppModel> itemView) {
                // The model opens its target with the clicked view's context.
                itemView.getData().jump(view.getContext());
            }
        });
    }

    @Override
    public int getSpanSize(int spanCount) {
        // Integer division, so the cell count per row depends on spanCount: 12 gives span 3 (four
        // cells per row), while any spanCount below 4 gives span 0.
        return spanCount / 4;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        // Passing the parent with attachToRoot false applies its layout params without attaching;
        // the list attaches the view itself.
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

/*
 * A gallery box for one app, a third of the grid wide, showing the icon, name and description; a
 * tap calls jump on its ItemAppModel with the view's context.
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

public class HomeAppGalleryBox extends ItemView<ItemAppModel> {

    public HomeAppGalleryBox(ItemAppModel itemAppModel) {
        super(itemAppModel);
        // The model is read through getData() when the tap happens.
        this.click(new OnCellClickListener<ItemAppModel>() {
            @Override
            public void onClick(IAdapter adapter, View view, ItemView<ItemAppModel> itemView) {
                itemView.getData().jump(view.getContext());
            }
        });
    }

    /**
     * Example: spanCount 9 gives 3 columns per box, so three boxes fill a row; spanCount 4 gives
     * 1, so four boxes fit in a row.
     */
    @Override
    public int getSpanSize(int spanCount) {
        return spanCount/3;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_app_gallery_box, parent, false);
    }

    /**
     * getApp() is used without a null check, so the model must have an app.
     */
    @Override
    public void bindView(View view, ItemAppModel itemAppModel) {
        ((NetImageView) view.findViewById(R.id.item_qdoo_base_home_app_icon))
                .setImageUrl(itemAppModel.getApp().getIcon(), R.mipmap.qdoo_base_icon_default);
        ((TextView) view.findViewById(R.id.item_qdoo_base_home_app_name)).setText(itemAppModel.getApp().getName());
        ((TextView) view.findViewById(R.id.item_qdoo_base_home_app_desc)).setText(itemAppModel.getApp().getDesc());
    }
}

/*
 * A gallery cell for one app that takes a third of the grid width and is tinted with the app's
 * theme color. bindView colors the card and shows the banner image in the icon view when the app
 * has one, and the icon otherwise. It also sets the name and description, and tapping calls jump
 * on the model.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.adapter.interfaces.IAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.request.model.ItemAppModel;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.view.CardView;
import com.obvobex.core.view.NetImageView;

public class HomeAppGalleryBanner extends ItemView<ItemAppModel> {

    public HomeAppGalleryBanner(ItemAppModel itemAppModel) {
        super(itemAppModel);
        this.click(new OnCellClickListener<ItemAppModel>() {
            @Override
            public void onClick(IAdapter adapter, View view, ItemView<ItemAppModel> itemView) {
                itemView.getData().jump(view.getContext());
            }
        });
    }

    /**
     * Integer division: with spanCount 6 the cell takes 2 columns and three fit a row; with 10 it
     * takes 3, leaving one column free.
     */
    @Override
    public int getSpanSize(int spanCount) {
        return spanCount / 3;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_app_gallery_banner, parent, false);
    }

    @Override
    public void bindView(View view, ItemAppModel itemAppModel) {
        // 0xFF333333 is the default color handed to parserColor.
        int color = ColorUtil.parserColor(itemAppModel.getApp().getThemeColor(), 0xFF333333);
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(color);
        }
        NetImageView imageBanner = view.findViewById(R.id.item_qdoo_base_home_app_icon);
        // TextUtils.isEmpty covers both null and "", so an app with no banner falls back to its
        // icon in the same view.
        if (TextUtils.isEmpty(itemAppModel.getApp().getBanner())) {
            imageBanner.setImageUrl(itemAppModel.getApp().getIcon(), R.mipmap.qdoo_base_icon_default);
        } else {
            imageBanner.setImageUrl(itemAppModel.getApp().getBanner(), R.mipmap.qdoo_base_icon_default);
        }
        ((TextView) view.findViewById(R.id.item_qdoo_base_home_app_name)).setText(itemAppModel.getApp().getName());
        ((TextView) view.findViewById(R.id.item_qdoo_base_home_app_desc)).setText(itemAppModel.getApp().getDesc());
    }
}

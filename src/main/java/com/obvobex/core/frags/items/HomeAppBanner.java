/*
 * A full-width banner cell for one app, tinted with the app's theme color. bindView parses that
 * color once and applies it to both the card background and a cover view. It then loads the banner
 * image and icon and sets the name and description; a tap calls jump on the model.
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
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.view.CardView;
import com.obvobex.core.view.NetImageView;

public class HomeAppBanner extends ItemView<ItemAppModel> {

    public HomeAppBanner(ItemAppModel itemAppModel) {
        super(itemAppModel);
        // The listener takes the model from itemView.getData(), so a tap acts on this cell's own
        // data.
        this.click(new OnCellClickListener<ItemAppModel>() {
            @Override
            public void onClick(IAdapter adapter, View view, ItemView<ItemAppModel> itemView) {
                itemView.getData().jump(view.getContext());
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_app_banner_big, parent, false);
    }

    @Override
    public void bindView(View view, ItemAppModel itemAppModel) {
        // 0xFF333333 is passed as the default color; the same int is reused for the cover, so card
        // and cover always match.
        int color = ColorUtil.parserColor(itemAppModel.getApp().getThemeColor(), 0xFF333333);
        // The tint goes on the root only when it is the project's CardView; any other root keeps
        // its own background.
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(color);
        }
        ((NetImageView) view.findViewById(R.id.item_qdoo_base_home_app_banner))
                .setImageUrl(itemAppModel.getApp().getBanner(), R.mipmap.qdoo_base_icon_default);
        ((NetImageView) view.findViewById(R.id.item_qdoo_base_home_app_icon))
                .setImageUrl(itemAppModel.getApp().getIcon(), R.mipmap.qdoo_base_icon_default);
        ((TextView) view.findViewById(R.id.item_qdoo_base_home_app_name)).setText(itemAppModel.getApp().getName());
        ((TextView) view.findViewById(R.id.item_qdoo_base_home_app_desc)).setText(itemAppModel.getApp().getDesc());
        view.findViewById(R.id.item_qdoo_base_home_app_cover).setBackgroundColor(color);
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }
}

/*
 * Fills a full-width row with a RecyclerBanner over a list of resource models. The banner receives
 * the list itself. The two callbacks registered in bindView index into the same list by position:
 * one loads that resource's image into the slot being shown, and the other opens the resource
 * through its jump method.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.R;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.request.model.ItemResourceModel;
import com.obvobex.core.view.NetImageView;
import com.obvobex.core.view.RecyclerBanner;

import java.util.List;

public class HomeResourceBanner extends ItemView<List<ItemResourceModel>> {

    public HomeResourceBanner(List<ItemResourceModel> data) {
        super(data);
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_res_banner, parent, false);
    }

    @Override
    public void bindView(View view, final List<ItemResourceModel> data) {
        RecyclerBanner banner = view.findViewById(R.id.item_qdoo_base_home_banner);
        banner.setIndicatorInterval(2000);
        banner.setRvBannerData(data);
        banner.setOnSwitchRvBannerListener(new RecyclerBanner.OnSwitchRvBannerListener() {
            @Override
            public void switchBanner(int position, NetImageView imageView) {
                imageView.setImageUrl(data.get(position).getImage(), R.mipmap.qdoo_base_icon_default);
            }
        });
        banner.setOnRvBannerClickListener(new RecyclerBanner.OnRvBannerClickListener() {
            @Override
            public void onClick(int position, View view) {
                // A tap on the slot at position 1 opens the second resource in the list.
                data.get(position).jump(view.getContext());
            }
        });
    }
}

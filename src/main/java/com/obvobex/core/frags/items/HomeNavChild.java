/*
 * Displays a resource entry with its image, its name and an optional tag badge in a
 * one-fifth-width cell. Tapping the cell opens the resource through its jump method.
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
import com.obvobex.core.request.model.ItemResourceModel;
import com.obvobex.core.view.NetImageView;

public class HomeNavChild extends ItemView<ItemResourceModel> {

    public HomeNavChild(ItemResourceModel data) {
        super(data);
        click(new OnCellClickListener<ItemResourceModel>() {
            @Override
            public void onClick(IAdapter adapter, View view, ItemView<ItemResourceModel> itemView) {
                itemView.getData().jump(view.getContext());
            }
        });
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount / 5;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_nav_child, parent, false);
    }

    @Override
    public void bindView(View view, ItemResourceModel data) {
        NetImageView iconView = view.findViewById(R.id.item_qdoo_base_home_nav_icon);
        iconView.setImageUrl(data.getImage(), R.mipmap.qdoo_base_icon_default);
        TextView titleTextView = view.findViewById(R.id.item_qdoo_base_home_nav_name);
        titleTextView.setText(data.getName());
        TextView tagsTextView = view.findViewById(R.id.item_qdoo_base_home_nav_tags);
        // Only the first comma-separated tag is shown, so "a,b" gives "a". Null tags give an empty
        // string, and so does a value that starts with a comma; both cases hide the badge.
        String tags = data.getTags() != null ? data.getTags().split(",")[0] : "";
        // Both branches set the visibility, so a view reused from an entry with a different tag
        // state is not left in that state.
        if (TextUtils.isEmpty(tags)) {
            tagsTextView.setVisibility(View.GONE);
        } else {
            tagsTextView.setText(tags);
            tagsTextView.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows a category group's name as a full-width row and colors the text to mark whether that group
 * is selected.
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

public class MoreCategory extends ItemView<ItemCategoryGroupModel> {

    public MoreCategory(ItemCategoryGroupModel data) {
        super(data);
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_more_category, parent, false);
    }

    @Override
    public void bindView(View view, ItemCategoryGroupModel data) {
        TextView textView = view.findViewById(R.id.item_qdoo_base_more_category_text);
        textView.setText(data.getName());
        // Selected groups get one text color and all others another; both are fully opaque ARGB
        // values. Setting the color in both branches keeps a reused row from carrying over the
        // previous color.
        if (data.isSelected()) {
            textView.setTextColor(0xFF2299FF);
        } else {
            textView.setTextColor(0xFF333333);
        }
    }
}

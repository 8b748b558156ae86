/*
 * Shows a single string as a full-width footer row, inflating its own layout and handing the text
 * to TextUtil to set on the text view.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.utils.TextUtil;

public class HomeFoot extends ItemView<String> {

    public HomeFoot(String data) {
        super(data);
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_foot, parent, false);
    }

    @Override
    public void bindView(View view, String data) {
        TextView textView = view.findViewById(R.id.item_qdoo_base_home_foot_text);
        TextUtil.setTextViewText(textView, data);
    }

    @Override
    public int getSpanSize(int spanCount) {
        // Returning the whole span count makes the footer occupy an entire row, whatever the
        // grid's column count.
        return spanCount;
    }
}

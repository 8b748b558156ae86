/*
 * Draws a full-width section header with an optional icon, a title and an optional "more" link.
 * TitleData carries these three values. The icon is hidden when its URL is null or empty. The more
 * link is shown only when a Listener was supplied, and a tap on it forwards the clicked view to
 * Listener.onMore.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.view.NetImageView;

public class HomeTitle extends ItemView<HomeTitle.TitleData> {

    public HomeTitle(TitleData data) {
        super(data);
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_title, parent, false);
    }

    @Override
    public void bindView(View view, final TitleData data) {
        NetImageView iconView = view.findViewById(R.id.item_qdoo_base_home_title_icon);
        // TextUtils.isEmpty treats null and an empty string alike, so a header built without an
        // icon collapses the icon slot. Both branches set the visibility so a reused view is
        // reset.
        if (TextUtils.isEmpty(data.icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageUrl(data.icon, R.mipmap.qdoo_base_icon_title);
        }
        TextView textView = view.findViewById(R.id.item_qdoo_base_home_title_text);
        textView.setText(data.title);
        int visible = data.listener != null ? View.VISIBLE : View.GONE;
        TextView moreView = view.findViewById(R.id.item_qdoo_base_home_title_more);
        moreView.setVisibility(visible);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.listener.onMore(v);
            }
        });
    }

    public static class TitleData {
        private String title;
        private String icon;
        private Listener listener;

        /**
         * Leaves listener null, which hides the more link.
         */
        public TitleData(String title, String icon) {
            this.title = title;
            this.icon = icon;
        }

        public TitleData(String title, String icon, Listener listener) {
            this.title = title;
            this.icon = icon;
            this.listener = listener;
        }
    }

    /**
     * Callback for the header's more link; it receives the view that was tapped.
     */
    public interface Listener {
        void onMore(View view);
    }
}

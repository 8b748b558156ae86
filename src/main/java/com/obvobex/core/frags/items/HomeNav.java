/*
 * Renders a full-width navigation row that hosts a nested list of at most five resource entries,
 * each a HomeNavChild. NavData builds the child items once and owns the nested adapter. On every
 * bind, bindView reattaches that adapter and its grid layout manager to the inner RecyclerView and
 * asks it to refresh.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.request.model.ItemResourceModel;

import java.util.ArrayList;
import java.util.List;

public class HomeNav extends ItemView<HomeNav.NavData> {

    public HomeNav(NavData data) {
        super(data);
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_nav, parent, false);
    }

    @Override
    public void bindView(View view, NavData data) {
        RecyclerView mainListView = view.findViewById(R.id.item_qdoo_base_home_nav_list);
        mainListView.setLayoutManager(data.adapter.getGridLayoutManager(view.getContext()));
        mainListView.setAdapter(data.adapter);
        data.adapter.notifyChanged();
    }

    public static class NavData {
        private RecyclerViewAdapter adapter = new RecyclerViewAdapter(60, 18);

        public NavData(List<ItemResourceModel> apps) {
            List<ItemView> itemViews = new ArrayList<>();
            // Only the first five resources are kept, which matches HomeNavChild's one-fifth span
            // so they fill one row. A list of 3 yields 3 children, and an empty list leaves the
            // adapter empty.
            for (int i = 0; i < Math.min(apps.size(), 5); i++) {
                itemViews.add(new HomeNavChild(apps.get(i)));
            }
            adapter.replaceItems(itemViews);
        }
    }
}

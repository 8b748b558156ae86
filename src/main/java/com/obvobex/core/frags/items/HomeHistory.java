/*
 * Renders a full-width section that hosts a nested list of app models plus a "more" link.
 * RecordData turns the models into HomeHistoryChild items once and keeps the nested adapter. Each
 * bind then only reattaches that same adapter to the inner RecyclerView and asks it to refresh.
 * Tapping "more" opens the history fragment through QDoo.openLink.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.QDoo;
import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.request.model.ItemAppModel;

import java.util.ArrayList;
import java.util.List;

public class HomeHistory extends ItemView<HomeHistory.RecordData> {

    public HomeHistory(RecordData data) {
        super(data);
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_home_history, parent, false);
    }

    @Override
    public void bindView(View view, RecordData data) {
        RecyclerView mainListView = view.findViewById(R.id.item_qdoo_base_home_history_list);
        // The layout manager and adapter are set on every bind because the outer row's view may be
        // reused for a different RecordData. The manager is taken from the adapter that holds the
        // children.
        mainListView.setLayoutManager(data.adapter.getGridLayoutManager(view.getContext()));
        mainListView.setAdapter(data.adapter);
        data.adapter.notifyChanged();
        view.findViewById(R.id.item_qdoo_base_home_history_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QDoo.openLink(v.getContext(), "qdoo://fragment/qdoo_history", null);
            }
        });
    }

    public static class RecordData {
        /**
         * Created with the object and never replaced, so the child items built in the constructor
         * persist across binds of the outer row.
         */
        private RecyclerViewAdapter adapter = new RecyclerViewAdapter(60, 18);

        public RecordData(List<ItemAppModel> apps) {
            List<ItemView> itemViews = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++) {
                itemViews.add(new HomeHistoryChild(apps.get(i)));
            }
            adapter.replaceItems(itemViews);
        }
    }
}

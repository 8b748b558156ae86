/*
 * Shows a list of Menu entries in a GridView inside a full-size dialog that sits at the bottom,
 * driven through an IWidgetWrapper. Callers fill it with setItems and setOnItemClickListener;
 * onInitView then binds an adapter that holds the same mItems list and wires the taps. Tapping an
 * item dismisses the dialog and then passes the tapped view and its Menu to the listener, while
 * tapping the surrounding layout calls callDelayDismiss with 500. Menu.toString renders an entry's
 * title and event as a JSON object.
 */
package com.obvobex.core.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.inters.IWidget;
import com.obvobex.core.inters.IWidgetWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MenuWidget implements IWidget {

    /**
     * The adapter built in onInitView holds this very instance, so setItems refills it in place
     * rather than replacing it.
     */
    private final List<Menu> mItems = new ArrayList<>();
    private OnItemClickListener mListener = null;

    /**
     * The old entries are always cleared, so a null or empty list leaves the menu empty.
     */
    public void setItems(List<Menu> list) {
        mItems.clear();
        if (list != null && list.size() > 0) {
            mItems.addAll(list);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.qdoo_base_dialog_menu;
    }

    @Override
    public void onInitView(View view, final IWidgetWrapper widgetWrapper) {
        widgetWrapper.callSetCancelable(true);
        // A tap on the view with id qdoo_base_menu_dialog_layout asks the wrapper for a delayed
        // dismiss with 500 instead of dismissing at once.
        view.findViewById(R.id.qdoo_base_menu_dialog_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widgetWrapper.callDelayDismiss(500);
            }
        });
        GridView gridView = view.findViewById(R.id.qdoo_base_menu_dialog_list);
        gridView.setAdapter(new MyAdapter(mItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs; position indexes mItems
                // directly because the adapter serves that same list.
                widgetWrapper.callDismiss();
                Menu item = mItems.get(position);
                // With no listener set, a tap only closes the dialog.
                if (mListener != null) {
                    mListener.onMenuClick(view, item);
                }
            }
        });
    }

    @Override
    public int getContentAnimation() {
        return R.style.QDooAnim_WindowBottom;
    }

    @Override
    public int getContentWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getContentHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getContentGravity() {
        return Gravity.BOTTOM | Gravity.CENTER;
    }

    @Override
    public void onRefreshView() {
    }

    public interface OnItemClickListener {
        void onMenuClick(View view, Menu menu);
    }

    private class MyAdapter extends BaseAdapter {

        private List<Menu> mList;

        MyAdapter(List<Menu> list) {
            this.mList = list;
        }

        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The row is inflated only when no recycled view is given, and the title is set only when
         * the root view is itself a TextView; any other root is returned with no text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qdoo_base_dialog_menu, parent, false);
            }
            if (convertView instanceof TextView) {
                Menu menu = (Menu) getItem(position);
                ((TextView) convertView).setText(menu.title);
            }
            return convertView;
        }
    }

    /**
     * Plain holder whose fields default to empty strings, not null.
     */
    public static class Menu {
        public String title = "";
        public String event = "";

        @Override
        public String toString() {
            // For example, title "Share" and event "share" give {"title":"Share","event":"share"};
            // a failing put is swallowed and any keys already added remain.
            JSONObject object = new JSONObject();
            try {
                object.put("title", title);
                object.put("event", event);
            } catch (Exception e) {
            }
            return object.toString();
        }
    }
}

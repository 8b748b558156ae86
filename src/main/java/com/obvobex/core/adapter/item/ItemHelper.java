/*
 * Keeps the item list, the selection index and the mapping between ItemView classes and
 * RecyclerView view-type numbers. View types are numbered per class on first sight, and the first
 * instance of each class is kept to create views for that type. newView also records which class
 * made each view. The list is handed out live, and nothing here tells a view about changes.
 */
package com.obvobex.core.adapter.item;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.adapter.interfaces.IAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ItemHelper
 *
 */
public class ItemHelper {

    private final List<ItemView<?>> items = new ArrayList<>();
    /**
     * Minus one means nothing is selected; the value is only stored and is not shifted when items
     * are added or removed.
     */
    private int selectIndex = -1;

    private int incrementViewType = 0;
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, ItemView<?>> viewCells = new HashMap<>();
    private final Map<Class, Integer> viewTypes = new HashMap<>();
    private final Map<View, Class> viewTypeMap = new HashMap<>();

    public ItemHelper() {
    }

    /**
     * True only when newView made this view for the same ItemView class as the item now at the
     * position; a view made elsewhere gives false.
     */
    public boolean checkViewType(View view, int position) {
        if (view == null) {
            return false;
        }

        Class cls = getItem(position).getClass();
        if(viewTypeMap.containsKey(view)) {
            Class viewClass = viewTypeMap.get(view);
            return viewClass != null && viewClass.equals(cls);
        }

        return false;
    }

    public int getViewTypeByCellView(ItemView<?> cellView) {
        if (cellView == null) {
            return -1;
        }

        Class cls = cellView.getClass();
        if(!viewTypes.containsKey(cls)) {
            // Numbers grow from zero in order of first appearance: if the first item is of class A
            // and a later one of class B, A gets 0, B gets 1, and later instances of A reuse 0.
            viewTypes.put(cls, incrementViewType);
            viewCells.put(incrementViewType, cellView);
            incrementViewType++;
        }

        return viewTypes.get(cls);
    }

    public ItemView<?> getCellViewByViewType(int viewType) {
        if (viewCells.containsKey(viewType)) {
            return viewCells.get(viewType);
        }

        return null;
    }

    public int getViewTypeCount() {
        return viewTypes.size() + 1;
    }

    public View newView(ItemView<?> cellView, ViewGroup parent) {
        View view = cellView.callNewView(parent);
        viewTypeMap.put(view, cellView.getClass());
        return view;
    }

    public void bindView(ItemView<?> item, IAdapter adapter, int position, View itemView) {
        item.callBindView(adapter, position, itemView);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public ItemView<?> getItem(int index) {
        return items.get(index);
    }

    public void add(ItemView<?> item) {
        items.add(item);
    }

    public void add(int location, ItemView<?> item) {
        items.add(location, item);
    }

    public void addAll(List<? extends ItemView> items) {
        this.items.addAll((List) items);
    }

    public void remove(int location) {
        items.remove(location);
    }

    public void remove(ItemView<?> item) {
        items.remove(item);
    }

    public void clear() {
        items.clear();
    }

    public void replaceItems(List<? extends ItemView> items) {
        this.items.clear();
        this.items.addAll((List) items);
    }

    public List<ItemView<?>> getItems() {
        return items;
    }

    public boolean contains(ItemView<?> item) {
        return items.contains(item);
    }
}

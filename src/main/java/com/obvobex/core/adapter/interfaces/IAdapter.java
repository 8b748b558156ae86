/*
 * Contract for an adapter holding ItemView objects and a selection index, so an item can reach its
 * adapter without knowing the adapter's class.
 */
package com.obvobex.core.adapter.interfaces;

import com.obvobex.core.adapter.item.ItemView;

import java.util.List;

/**
 * interface IAdapter
 *
 */
@SuppressWarnings("unused")
public interface IAdapter {

    int getSelectIndex();

    void setSelectIndex(int selectIndex);

    int getViewTypeByPosition(int position);

    ItemView<?> getItem(int index);

    void add(ItemView<?> item);

    void addAll(List<? extends ItemView> items);

    void remove(int location);

    void remove(ItemView<?> item);

    void clear();

    void replaceItems(List<? extends ItemView> items);

    List<ItemView<?>> getItems();

    boolean contains(ItemView<?> item);

    void notifyChanged();

    void add(int location, ItemView<?> item);
}

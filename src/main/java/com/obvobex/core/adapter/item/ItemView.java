/*
 * Base for one list entry: it holds the data, creates and fills its own view, and says how many
 * grid spans it covers. The adapter calls callNewView to inflate and callBindView to bind; binding
 * also records the position and adapter and wires the click listener.
 */
package com.obvobex.core.adapter.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.adapter.interfaces.IAdapter;

/**
 * ItemView
 *
 */
@SuppressWarnings("unused")
public abstract class ItemView<Data> {

    private int position = 0;
    private ItemView<Data>.DataHolder<Data> data;
    private Object tag = null;
    private IAdapter adapter = null;
    private ItemView.OnCellClickListener<Data> clickListener = null;

    private class DataHolder<D> {
        private D data;
        DataHolder(D data) {
            this.data = data;
        }
    }

    public ItemView(Data data) {
        this.data = new DataHolder<>(data);
    }

    public Data getData() {
        return this.data.data;
    }

    public void setData(Data data) {
        this.data.data = data;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns -1 until the first bind, because the adapter is only set in callBindView.
     */
    public int getSelectIndex() {
        if (adapter == null) {
            return -1;
        }
        return adapter.getSelectIndex();
    }

    public abstract View newView(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindView(View view, Data data);

    public abstract int getSpanSize(int spanCount);

    public interface OnCellClickListener<Data> {
        void onClick(IAdapter adapter, View view, ItemView<Data> itemView);
    }

    public void execItemClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(adapter, view, this);
        }
    }

    public IAdapter getAdapter() {
        return adapter;
    }

    final void callBindView(IAdapter adapter, int position, View view) {
        if (view == null) {
            return;
        }

        this.position = position;
        this.adapter = adapter;
        bindView(view, data.data);

        // A listener is attached only if one was set by bind time; the null branch clears any
        // listener a recycled view kept from another item.
        if (clickListener != null) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-read at click time, so replacing the listener takes effect at once and
                    // setting it to null turns clicks into no-ops.
                    if (clickListener != null) {
                        clickListener.onClick(ItemView.this.adapter, view, ItemView.this);
                    }
                }
            });

        } else {
            view.setOnClickListener(null);
        }
    }

    final View callNewView(ViewGroup parent) {
        return newView(LayoutInflater.from(parent.getContext()), parent);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ItemView<Data> click(OnCellClickListener<Data> onClickListener) {
        this.clickListener = onClickListener;
        return this;
    }

}

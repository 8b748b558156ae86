/*
 * Adapts a list of ItemView objects to a RecyclerView laid out as a grid. Storage, view-type
 * numbering and binding go to an ItemHelper, and the adapter mostly forwards to it.
 * getGridLayoutManager builds a layout manager that takes each item's span size. Together with the
 * side margins set in onViewAttachedToWindow, that layout manager spaces the items. The
 * list-changing methods do not refresh the view, so callers follow them with notifyChanged.
 */
package com.obvobex.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obvobex.core.adapter.interfaces.IAdapter;
import com.obvobex.core.adapter.item.ItemHelper;
import com.obvobex.core.adapter.item.ItemHolder;
import com.obvobex.core.adapter.item.ItemView;

import java.util.List;

/**
 * RecyclerViewAdapter
 *
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<ItemHolder> implements IAdapter {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final ItemHelper helper = new ItemHelper();
    /**
     * Zero after the no-argument constructor; GridLayoutManager rejects a span count below 1, so
     * getGridLayoutManager needs a constructor that sets one.
     */
    private int spanCount = 0;
    private int spanSpace = 0;
    private int spanPadding = 0;
    private int orientation = VERTICAL;
    private boolean reverseLayout = false;

    public RecyclerViewAdapter() {
    }

    public RecyclerViewAdapter(int spanCount, int spanSpace) {
        this.spanCount = spanCount;
        this.spanSpace = spanSpace;
        // Half the gap becomes the outer padding so edges match inner gaps: with spanSpace 20 the
        // padding is 10 and each item has side margins of 10, so both the edge gap (10 + 10) and
        // the gap between neighbours (10 + 10) are 20.
        this.spanPadding = spanSpace / 2;
    }

    public RecyclerViewAdapter(int spanCount, int spanSpace, int spanPadding) {
        this.spanCount = spanCount;
        this.spanSpace = spanSpace;
        this.spanPadding = spanPadding;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    public boolean isReverseLayout() {
        return reverseLayout;
    }

    public GridLayoutManager getGridLayoutManager(Context context) {
        // Orientation and reverseLayout are read here, so setters called afterwards do not change
        // a manager already built.
        GridLayoutManager gridLayoutManager = new MyGridLayoutManager(context,
                spanCount, orientation, reverseLayout);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each item chooses how many spans it covers, capped at spanCount: with 4 spans an
                // item asking for 6 gets 4.
                int size = getItem(position).getSpanSize(spanCount);
                return Math.min(size, spanCount);
            }
        });
        return gridLayoutManager;
    }

    /**
     * 子项左右各留出一半间距（父容器左右内边距见MyGridLayoutManager.getPaddingLeft）
     * @param holder View
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams l = (GridLayoutManager.LayoutParams) layoutParams;
            // Only the side margins are replaced, in either orientation; top and bottom are kept.
            // Integer halving gives 7 per side for a spanSpace of 15.
            l.setMargins(spanSpace / 2, l.topMargin, spanSpace / 2, l.bottomMargin);
        }
    }

    @Override
    public int getItemCount() {
        return helper.getItems().size();
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Relies on getItemViewType having registered this type first; the first ItemView seen of
        // that class inflates the view for every item of the class.
        ItemView cellView = helper.getCellViewByViewType(viewType);
        return new ItemHolder(helper.newView(cellView, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Goes through the item at the position, which records position and adapter and sets or
        // clears the click listener on the reused view.
        helper.bindView(helper.getItem(position), this, position, holder.itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeByPosition(position);
    }

    @Override
    public int getViewTypeByPosition(int position) {
        return helper.getViewTypeByCellView(getItem(position));
    }

    @Override
    public int getSelectIndex() {
        return helper.getSelectIndex();
    }

    @Override
    public void setSelectIndex(int index) {
        helper.setSelectIndex(index);
    }

    @Override
    public ItemView<?> getItem(int position) {
        return helper.getItem(position);
    }

    @Override
    public void add(ItemView<?> item) {
        helper.add(item);
    }

    @Override
    public void add(int location, ItemView<?> item) {
        helper.add(location, item);
    }

    @Override
    public void addAll(List<? extends ItemView> items) {
        helper.addAll(items);
    }


    @Override
    public void remove(int location) {
        helper.remove(location);
    }

    @Override
    public void remove(ItemView<?> item) {
        helper.remove(item);
    }

    @Override
    public void clear() {
        helper.clear();
    }

    @Override
    public void replaceItems(List<? extends ItemView> items) {
        helper.replaceItems(items);
    }

    @Override
    public List<ItemView<?>> getItems() {
        return helper.getItems();
    }

    @Override
    public boolean contains(ItemView<?> item) {
        return helper.contains(item);
    }

    @Override
    public void notifyChanged() {
        // Full data-set refresh, the only refresh offered after the list-changing methods above.
        super.notifyDataSetChanged();
    }

    private class MyGridLayoutManager extends GridLayoutManager {

        MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Exceptions from the layout pass are caught and dropped, so they never reach the
            // RecyclerView.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception ignored) {}
        }

        @Override
        public int getPaddingLeft() {
            // Reports spanPadding instead of the RecyclerView's own padding, on both sides, to
            // pair with the item margins.
            return spanPadding;
        }

        @Override
        public int getPaddingRight() {
            return spanPadding;
        }
    }
}

/*
 * A row of equally weighted items, each an Item view whose content the caller binds through
 * OnItemAdapterListener. addItem creates the Item, adds it to an inner LinearLayout and draws its
 * unselected state. A tap or select(position) goes through selectItem, which asks
 * OnItemSelectListener whether to switch. If it returns true, the bar is painted with the chosen
 * item's background color and every item is marked current or not. Until a select listener is set,
 * taps and select calls change nothing.
 */
package com.obvobex.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.DensityUtil;

public class NavigationBar extends RelativeLayout implements View.OnClickListener {

    /**
     * All items live in this inner layout, so the positions used by select and reported to the
     * listener are its child indexes.
     */
    private LinearLayout contentView;

    private OnItemSelectListener listener = null;

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setPadding(0, 0, 0, 0);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        contentView.setLayoutParams(layoutParams);
        addView(contentView);
    }

    public <T> void addItem(T data, OnItemAdapterListener<T> onItemAdapterListener) {
        Item<T> view = new Item<>(getContext(), data, onItemAdapterListener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Equal weights give every item the same share of the row.
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(this);
        // refreshState calls onBindView first, so setters the adapter calls there decide the icon,
        // name and color drawn now, with no item current.
        view.refreshState();
        contentView.addView(view);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Item) {
            Item item = (Item) v;
            selectItem(item, true);
        }
    }

    /**
     * Programmatic selection passes userClick false; a position with no child there does nothing.
     */
    public void select(int position) {
        if (contentView == null) return;
        View child = contentView.getChildAt(position);
        if (child instanceof Item) {
            Item item = (Item) child;
            selectItem(item, false);
        }
    }

    /**
     * Clears only the items; the inner layout stays attached so addItem keeps working afterwards.
     */
    @Override
    public void removeAllViews() {
        if (contentView == null) return;
        contentView.removeAllViews();
    }

    /**
     * Time of the last accepted selection, shared by taps and select calls.
     */
    private long lastTime = 0;

    private <T> void selectItem(Item<T> item, boolean userClick) {
        if (contentView == null) return;
        if (item == null) return;
        if (listener != null) {
            int position = contentView.indexOfChild(item);
            // A selection within 200 ms of the last accepted one is dropped; for example, a
            // select(0) 150 ms after a tap is ignored even if the listener would allow it.
            if (System.currentTimeMillis() - lastTime < 200) return;
            lastTime = System.currentTimeMillis();
            // When the listener returns false, the background and every item's state stay as they
            // were.
            if (listener.onSelectItem(position, item, userClick)) {
                // White is the fallback passed to ColorUtil.parserColor for the selected item's
                // bgColor.
                int color = ColorUtil.parserColor(item.bgColor, Color.WHITE);
                contentView.setBackgroundColor(color);
                int count = contentView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = contentView.getChildAt(i);
                    if (child instanceof Item) {
                        if (i == position) {
                            ((Item) child).setCurrent(true, item.light);
                        } else {
                            ((Item) child).setCurrent(false, item.light);
                        }
                    }
                }
                item.refreshState();
            }
        }
    }

    /**
     * Inflates its icon and name views from qdoo_base_view_navigation and draws them from the
     * string fields set through its setters.
     */
    @SuppressLint("ViewConstructor")
    public static class Item<T> extends LinearLayout {

        private T item;
        private OnItemAdapterListener<T> adapter;
        private boolean current = false;
        private boolean currentLight = false;

        public Item(Context context, T item, OnItemAdapterListener<T> adapter) {
            super(context, null, 0);
            this.item = item;
            this.adapter = adapter;
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.qdoo_base_view_navigation, this);
        }

        /**
         * Icon fields hold image URLs and color fields hold strings for ColorUtil; all of them are
         * read again on each refreshState.
         */
        private String bgColor;
        private String name;
        private String selectName;
        private String icon;
        private String selectIcon;
        private String lightIcon;
        private String color;
        private String selectColor;
        private String lightColor;
        private boolean light;

        /**
         * currentLight is the selected item's light flag, not this item's own.
         */
        private void setCurrent(boolean current, boolean currentLight) {
            this.current = current;
            this.currentLight = currentLight;
            refreshState();
        }

        public boolean isCurrent() {
            return current;
        }

        public boolean isCurrentLight() {
            return currentLight;
        }

        public void setLight(boolean light) {
            this.light = light;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelectName(String selectName) {
            this.selectName = selectName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setSelectIcon(String selectIcon) {
            this.selectIcon = selectIcon;
        }

        public void setLightIcon(String lightIcon) {
            this.lightIcon = lightIcon;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setSelectColor(String selectColor) {
            this.selectColor = selectColor;
        }

        public void setLightColor(String lightColor) {
            this.lightColor = lightColor;
        }

        public T getItem() {
            return item;
        }

        private void refreshState() {

            // With a null item or adapter nothing is bound or drawn, and the inflated layout stays
            // as inflated.
            if (item == null) return;
            if (adapter == null) return;
            adapter.onBindView(this, item);

            // Current state wins over light: a current item with a selectIcon shows it, otherwise
            // a light bar shows lightIcon, otherwise the plain icon. A current item without
            // selectIcon can still take lightIcon. Colors follow the same order, and names have
            // only the current case.
            String iconUrl = icon;
            if (isCurrent() && !TextUtils.isEmpty(selectIcon)) {
                iconUrl = selectIcon;
            } else if (isCurrentLight() && !TextUtils.isEmpty(lightIcon)) {
                iconUrl = lightIcon;
            }

            String colorName = color;
            if (isCurrent() && !TextUtils.isEmpty(selectColor)) {
                colorName = selectColor;
            } else if (isCurrentLight() && !TextUtils.isEmpty(lightColor)) {
                colorName = lightColor;
            }

            String showName = name;
            if (isCurrent() && !TextUtils.isEmpty(selectName)) {
                showName = selectName;
            }
            NetImageView imageView = findViewById(R.id.qdoo_base_navigation_icon);
            // An empty URL shows qdoo_base_icon_nav directly, and the same URL as last time is not
            // reloaded.
            imageView.setImageUrl(iconUrl, R.mipmap.qdoo_base_icon_nav);
            TextView textView = findViewById(R.id.qdoo_base_navigation_name);

            // With no name the label is hidden and the icon grows to 38 dp; with a name the icon
            // is 24 dp.
            if (TextUtils.isEmpty(showName)) {
                textView.setVisibility(View.GONE);
                ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
                imageParams.width = DensityUtil.dp2px(38);
                imageParams.height = DensityUtil.dp2px(38);
                imageView.setLayoutParams(imageParams);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(showName);
                ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
                imageParams.width = DensityUtil.dp2px(24);
                imageParams.height = DensityUtil.dp2px(24);
                imageView.setLayoutParams(imageParams);
            }

            // 0xff333333 is the default passed to ColorUtil.parserColor for colorName.
            int color = ColorUtil.parserColor(colorName, 0xff333333);
            textView.setTextColor(color);
        }
    }

    /**
     * Called at the start of every refreshState with the Item and its data; it can read isCurrent
     * and isCurrentLight to choose which setters to call.
     */
    public interface OnItemAdapterListener<T> {
        void onBindView(Item<T> item, T data);
    }

    /**
     * Returning true applies the selection; position is the child index, and userClick is true for
     * taps and false for select calls.
     */
    public interface OnItemSelectListener {
        boolean onSelectItem(int position, Item item, boolean userClick);
    }
}

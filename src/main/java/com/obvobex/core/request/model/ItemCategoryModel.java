/*
 * Gson model of one home section: an id, name, icon, style code and a list of ItemAppModel
 * entries, plus an open method that routes by the more flag.
 */
package com.obvobex.core.request.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.obvobex.core.QDoo;
import com.obvobex.core.frags.CategoryFragment;
import com.obvobex.core.frags.MoreFragment;

import java.util.List;

public class ItemCategoryModel {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("more")
    private int more;
    @SerializedName("style")
    private String style;
    @SerializedName("list")
    private List<ItemAppModel> list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getMore() {
        return more;
    }

    public String getStyle() {
        return style;
    }

    public List<ItemAppModel> getList() {
        return list;
    }

    /**
     * Uses the same rule as ItemCategoryGroupModel.open but keys on more: 1 goes to the category
     * route by id, and any other value, 0 when absent, goes to the more-list route with name and
     * id.
     */
    public void open(Context context) {
        if (getMore() == 1) {
            QDoo.openLink(context, CategoryFragment.getRouter(getId()), null);
        } else {
            QDoo.openLink(context, MoreFragment.getRouter(getName(), getId()), null);
        }
    }
}

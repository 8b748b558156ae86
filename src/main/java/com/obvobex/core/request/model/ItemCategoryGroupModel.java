/*
 * Gson model of a category group whose open method picks a route from more_classify and hands it
 * to QDoo.openLink.
 */
package com.obvobex.core.request.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.obvobex.core.QDoo;
import com.obvobex.core.frags.CategoryFragment;
import com.obvobex.core.frags.MoreFragment;

public class ItemCategoryGroupModel {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("home")
    private int home;
    @SerializedName("more_classify")
    private int moreClassify;
    @SerializedName("home_classify")
    private int homeClassify;
    /**
     * Unannotated UI state changed through setSelected; it starts false on each new instance.
     */
    private boolean selected = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getHome() {
        return home;
    }

    public int getMoreClassify() {
        return moreClassify;
    }

    public int getHomeClassify() {
        return homeClassify;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A more_classify of 1 opens the category route by id. Any other value, including 0 when the
     * key is absent, opens the more-list route built from name and id. No Bundle is passed.
     */
    public void open(Context context) {
        if (getMoreClassify() == 1) {
            QDoo.openLink(context, CategoryFragment.getRouter(getId()), null);
        } else {
            QDoo.openLink(context, MoreFragment.getRouter(getName(), getId()), null);
        }
    }
}

package com.obvobex.core.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of apps. size is the page size asked for, so a page holding fewer apps is the last.
 */
public class ItemAppListModel {
    @SerializedName("page")
    private int page;
    @SerializedName("size")
    private int size;
    @SerializedName("list")
    private List<ItemAppModel> list = new ArrayList<>();

    public int getSize() {
        return size;
    }

    /**
     * Mutable: later pages are appended to it.
     */
    public List<ItemAppModel> getList() {
        return list;
    }
}

/*
 * An ItemAppModel entry with an extra name, image and tags read from the same JSON object, so it
 * keeps jump and its item_type routing.
 */
package com.obvobex.core.request.model;

import com.google.gson.annotations.SerializedName;

public class ItemResourceModel extends ItemAppModel {
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("tags")
    private String tags;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getTags() {
        return tags;
    }
}

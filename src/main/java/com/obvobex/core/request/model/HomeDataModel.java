/*
 * Gson model of the home page payload: banner and navigator lists of ItemResourceModel, category
 * sections of ItemCategoryModel and category groups of ItemCategoryGroupModel. Any list missing
 * from the JSON is returned as null by its getter.
 */
package com.obvobex.core.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeDataModel {
    /**
     * Style codes are kept as strings, the same type as the style field of ItemCategoryModel.
     */
    public static final String STYLE_MORE = "301";
    public static final String STYLE_GRID_SIMPLE = "101";
    public static final String STYLE_GRID_FULL = "102";
    public static final String STYLE_GALLERY_BOX = "103";
    public static final String STYLE_GALLERY_BANNER = "104";
    public static final String STYLE_BANNER = "105";

    public List<ItemResourceModel> getBanners() {
        return banners;
    }

    public List<ItemCategoryModel> getCategorys() {
        return categorys;
    }

    public List<ItemResourceModel> getNavigators() {
        return navigators;
    }

    public List<ItemCategoryGroupModel> getClassifys() {
        return classifys;
    }

    @SerializedName("banners")
    private List<ItemResourceModel> banners;
    @SerializedName("categorys")
    private List<ItemCategoryModel> categorys;
    @SerializedName("navigators")
    private List<ItemResourceModel> navigators;
    @SerializedName("classifys")
    private List<ItemCategoryGroupModel> classifys;
}

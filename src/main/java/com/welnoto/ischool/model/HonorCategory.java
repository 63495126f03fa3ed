/*
 * Forms a tree of honor categories: each category has an id, a name and its own list of
 * subcategories, which is parsed recursively from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 荣誉分类
 */
public class HonorCategory implements IJsonModel, Serializable {
    public int id;
    /**
     * Also the text that toString returns.
     */
    public String name;
    /**
     * 二级分类
     */
    @JsonList(itemType = HonorCategory.class)
    public List<HonorCategory> subCategory;

    /**
     * Spinners show items by their string form.
     */
    @Override
    public String toString() {
        return name;
    }
}

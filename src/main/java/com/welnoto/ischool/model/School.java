/*
 * Describes a school's home page: name, avatar, banner, motto and navigation entries, each with
 * its own name, avatar and the uri it opens.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 学校
 */
public class School implements IJsonModel, Serializable {
    public String name;
    public String avatar;
    public String banner;
    /**
     * 校训
     */
    public String sign;
    /**
     * Each JSON array item is parsed into a Navigation.
     */
    @JsonList(itemType = Navigation.class)
    public List<Navigation> navigations;

    /**
     * 学校主页的导航入口
     */
    public static class Navigation implements IJsonModel, Serializable {
        public String name;
        public String avatar;
        public String uri;
    }
}

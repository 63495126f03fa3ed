/*
 * A user's home page: the full user record and navigation entries, each a name with a count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 用户主页
 */
public class UserHomeInfo implements IJsonModel, Serializable {
    public User userInfo;
    @JsonList(itemType = Navigation.class)
    public List<Navigation> navigationList;

    /**
     * Separate from School.Navigation despite the name, and it holds a count instead of a uri.
     */
    public static class Navigation implements IJsonModel, Serializable {
        public String name;
        public int count;
    }
}

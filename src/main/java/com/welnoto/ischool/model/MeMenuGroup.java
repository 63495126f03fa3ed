/*
 * One group of menu entries on the "Me" page; each entry gives a name, an icon url and the uri to
 * open, and both levels are serializable.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * “我的”页菜单组
 */
public class MeMenuGroup implements IJsonModel, Serializable {
    @JsonList(itemType = MenuItem.class)
    public List<MenuItem> list;

    public static class MenuItem implements IJsonModel, Serializable {
        public String name;
        public String iconUrl;
        /**
         * 点击时打开的scheme
         */
        public String uri;
    }
}

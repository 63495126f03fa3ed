/*
 * Ad model implementing both the JSON and database model interfaces: id, type, title, image and
 * the address opened on click.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 广告
 */
public class Ad implements IJsonModel, IDbModel {
    public long aid;
    /**
     * 广告类型，发现页横幅为 2
     */
    public int type;
    public String title;
    public String image;
    /**
     * 点击打开的地址
     */
    public String uri;
}

/*
 * One home carousel ad: its image, title and target url.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 首页轮播广告
 */
public class NewAdModel implements IJsonModel, Serializable {
    public String image;
    public String title;
    public String url;
}

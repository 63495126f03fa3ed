/*
 * Launch-screen ad from JSON: an image URL and an expiry time.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 启动页广告
 */
public class AdV2 implements IJsonModel {
    public String imgUrl;
    /**
     * 过期时间（秒）
     */
    public long expireTs;
}

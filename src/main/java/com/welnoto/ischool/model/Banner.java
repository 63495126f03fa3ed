/*
 * Discover-page banner implementing only IDbModel: id, link uri and image.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;

/**
 * 发现页头部广告
 */
public class Banner implements IDbModel {
    public long bid;
    public String uri;
    public String image;
}

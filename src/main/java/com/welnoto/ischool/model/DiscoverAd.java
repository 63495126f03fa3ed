/*
 * Stores one discover-page ad in the local database: id, type, uri, image, titles and ad number.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;

/**
 * 发现页广告
 */
public class DiscoverAd implements IDbModel {
    public long aid;
    public int type;
    public String uri;
    public String image;
    public String title;
    public String subTitle;
    public int adNum;
}

/*
 * One discover-page service entry, which is both parsed from JSON and stored in the local
 * database.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 发现页服务
 */
public class DiscoverService implements IJsonModel, IDbModel {
    public long aid;
    public String title;
    public String image;
    public String uri;
}

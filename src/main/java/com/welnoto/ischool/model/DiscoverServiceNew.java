/*
 * A discover-page service from the newer interface, parsed from JSON and stored locally, with a
 * subtitle, a new-content flag and a group number.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 发现页服务（新版接口）
 */
public class DiscoverServiceNew implements IJsonModel, IDbModel {
    public long sid;
    public String uri;
    public String image;
    public String title;
    public String subTitle;
    /**
     * 是否有新内容
     */
    public boolean isNew;
    public int groupNum;
}

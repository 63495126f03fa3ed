/*
 * Holds the newer discover page's services, with each JSON array item parsed into a
 * DiscoverServiceNew.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 发现页（新版接口）
 */
public class DiscoverInfoNew implements IJsonModel {
    @JsonList(itemType = DiscoverServiceNew.class)
    public List<DiscoverServiceNew> serviceGroups;
}

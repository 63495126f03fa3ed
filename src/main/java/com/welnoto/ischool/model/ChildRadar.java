/*
 * Data for a child's growth-report radar: the child's User record and two separate lists of
 * Impression entries.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 成长报告的表征雷达
 */
public class ChildRadar implements IJsonModel {
    public User childInfo;

    @JsonList(itemType = Impression.class)
    public List<Impression> impressions1;

    @JsonList(itemType = Impression.class)
    public List<Impression> impressions2;

    /**
     * One radar entry: impression id, its name and its count.
     */
    public static class Impression implements IJsonModel {
        public int id;
        public String name;
        public int count;
    }
}

/*
 * Describes one campus event for display: name, summary, image, participant count, a state code
 * and the address it opens.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 校园活动
 */
public class EventModel implements IJsonModel {
    public String name;
    public String summary;
    /**
     * 活动图片
     */
    public String banner;
    public int participateCount;
    /**
     * 0 已报满，1 可参加，2 已结束
     */
    public int state;
    /**
     * 点击打开的地址
     */
    public String targetUri;
}

/*
 * Activity course parsed from JSON: id, name, poster image and introduction text.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 班级活动课程
 */
public class ActivitysModel implements IJsonModel {
    public long id;
    public String name;
    public String poster;
    public String intro;
}

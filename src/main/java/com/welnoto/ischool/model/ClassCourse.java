/*
 * Course belonging to a class group: ids, name, poster, intro, start and end times, and a category
 * id.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 班级课程
 */
public class ClassCourse implements IJsonModel {
    public long id;
    public long groupId;
    public String name;
    /**
     * 海报图片
     */
    public String poster;
    public String intro;
    public long startTime;
    public long endTime;
    public int categoryId;
}

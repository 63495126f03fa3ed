/*
 * Carries the found class's group id, its name and the teacher's name.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 按班级号查找班级的结果
 */
public class FindClassResult implements IJsonModel {
    public long groupId;
    public String className;
    public String teacherName;
}

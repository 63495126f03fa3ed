/*
 * Class used for attendance, with a numeric id, a school-side string id and a name; being
 * Serializable, it can be stored in an Intent extra.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 考勤的班级
 */
public class ClassInfoModel implements IJsonModel, Serializable {
    public long classid;
    /**
     * 学校端的班级编号（加密访问用）
     */
    public String classsid;
    public String class_name;
}

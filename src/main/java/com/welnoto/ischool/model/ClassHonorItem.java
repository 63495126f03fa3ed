/*
 * One honor awarded in a class: the recipient, the honor's name and icon, and the award time.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 班级荣誉榜的一条颁发记录
 */
public class ClassHonorItem implements IJsonModel {
    public long id;
    /**
     * 获得荣誉的人
     */
    public UserBase user;
    public String name;
    public String icon;
    public long awardTs;
}

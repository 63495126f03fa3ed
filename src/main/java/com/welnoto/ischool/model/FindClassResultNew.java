/*
 * Carries the found class's group id, full name and avatar.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 按班主任手机号查找到的班级
 */
public class FindClassResultNew implements IJsonModel {
    public long groupId;
    public String fullName;
    public String avatar;
}

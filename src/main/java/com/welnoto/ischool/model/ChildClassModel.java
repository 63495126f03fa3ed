/*
 * A child's class from JSON: group id and full display name.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 孩子所在的班级
 */
public class ChildClassModel implements IJsonModel {
    public long groupid;
    public String fullName;
}

/*
 * One of the user's children from JSON: uid, name, icon, and the list of Group classes the child
 * has joined.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 我的孩子
 */
public class ChildInfo implements IJsonModel {
    public long uid;
    public String username;
    public String icon;
    /**
     * 孩子加入的班级
     */
    @JsonList(itemType = Group.class)
    public List<Group> ownClasses;
}

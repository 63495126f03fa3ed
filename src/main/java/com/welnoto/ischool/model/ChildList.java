/*
 * Wrapper for the JSON list of a class's students, each parsed as a User.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 班级的学生
 */
public class ChildList implements IJsonModel {
    @JsonList(itemType = User.class)
    public List<User> childs;
}

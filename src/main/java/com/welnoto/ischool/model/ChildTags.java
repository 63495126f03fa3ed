/*
 * A child's growth tags from JSON; @JsonList with String.class makes the list plain strings.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 孩子的成长标签
 */
public class ChildTags implements IJsonModel {
    public long uid;
    public String username;

    @JsonList(itemType = String.class)
    public List<String> tags;
}

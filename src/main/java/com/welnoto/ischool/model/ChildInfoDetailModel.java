/*
 * Child details from JSON: name, avatar, and a list of SchoolModel entries typed through
 * @JsonList.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 孩子详情
 */
public class ChildInfoDetailModel implements IJsonModel {
    public String username;
    public String avatar;
    /**
     * 孩子所在的学校
     */
    @JsonList(itemType = SchoolModel.class)
    public List<SchoolModel> school;
}

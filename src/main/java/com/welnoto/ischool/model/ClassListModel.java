/*
 * Classes a topic can be posted to, parsed from JSON as a list of ClassModel entries.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 可以发送话题的班级
 */
public class ClassListModel implements IJsonModel, Serializable {
    @JsonList(itemType = ClassModel.class)
    public List<ClassModel> classList;

    public static class ClassModel implements IJsonModel, Serializable {
        public long groupId;
        public String className;
    }
}

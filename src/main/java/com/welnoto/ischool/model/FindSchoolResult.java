/*
 * Lists the matching schools, with each school reduced to an id and a name.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 按地区和学校类型查找学校的结果
 */
public class FindSchoolResult implements IJsonModel {
    /**
     * Each JSON array item is parsed into a SchoolItem.
     */
    @JsonList(itemType = SchoolItem.class)
    public List<SchoolItem> schools;

    public static class SchoolItem implements IJsonModel {
        public long schoolId;
        public String schoolName;
    }
}

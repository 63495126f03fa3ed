/*
 * A child's uid and name with a list of semesters, each holding a name and an end timestamp.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 孩子的学期列表
 */
public class ChildSemesterInfo implements IJsonModel {
    public long uid;
    public String username;

    @JsonList(itemType = Semester.class)
    public List<Semester> semesters;

    public static class Semester implements IJsonModel {
        public String name;
        /**
         * 学期结束时间
         */
        public long endTs;
    }
}

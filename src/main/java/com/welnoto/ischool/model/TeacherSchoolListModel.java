/*
 * Lists the classes in the teacher's schools, each with a group id and name, plus an isSelected
 * flag that is kept only on the client.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 老师所在学校的班级
 */
public class TeacherSchoolListModel implements IJsonModel, Serializable {
    @JsonList(itemType = SchoolInfo.class)
    public List<SchoolInfo> list;

    public static class SchoolInfo implements IJsonModel, Serializable {
        public long groupId;
        public String className;
        /**
         * App客户端UI使用
         */
        public boolean isSelected;
    }
}

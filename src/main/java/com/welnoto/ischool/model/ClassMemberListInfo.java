/*
 * Holds a parsed class roster: counts of activated and inactive members and one entry per member,
 * pairing a student with a parent account.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 班级成员
 */
public class ClassMemberListInfo implements IJsonModel {
    /**
     * 已激活人数
     */
    public int activatedCount;
    /**
     * 未激活人数
     */
    public int inactiveCount;

    /**
     * Names the class to build for each array item, since generic erasure hides it from the field.
     */
    @JsonList(itemType = ClassMember.class)
    public List<ClassMember> list;

    public static class ClassMember implements IJsonModel {
        public String studentName;
        public long parentId;
        public String parentName;
        public boolean isActivated;
    }
}

/*
 * Group (circle) such as a city, area, school or class, mapped from JSON and stored under the
 * primary key gid. After filling, onAfterFillJsonModel pulls the class teacher from a nested
 * object. It also derives schoolid, the school-level group id, from groupType so callers can treat
 * school and class groups alike.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 圈子
 */
@DbDataPrimaryKey("gid")
@JsonCustomFill
public class Group implements IJsonModel, IDbModel, Serializable {
    public static final int GROUP_TYPE_CITY = 0;
    public static final int GROUP_TYPE_AREA = 1;
    public static final int GROUP_TYPE_SCHOOL = 2;
    public static final int GROUP_TYPE_CLASS = 3;

    public static final int MEMBER_TYPE_0 = 0;//普通用户
    public static final int MEMBER_TYPE_1 = 1;//圈子申请中
    public static final int MEMBER_TYPE_2 = 2;//已加入圈子（公开可聊天）
    public static final int MEMBER_TYPE_4 = 4;//已加入圈子（未申请加群）
    public static final int MEMBER_TYPE_5 = 5;//管理员
    public static final int MEMBER_TYPE_7 = 7;//班级未开通

    /**
     * 圈子类型
     *
     * @see #GROUP_TYPE_CITY
     * @see #GROUP_TYPE_AREA
     * @see #GROUP_TYPE_SCHOOL
     * @see #GROUP_TYPE_CLASS
     */
    public int groupType;
    /**
     * 圈子成员类型
     *
     * @see #MEMBER_TYPE_0
     * @see #MEMBER_TYPE_1
     * @see #MEMBER_TYPE_2
     * @see #MEMBER_TYPE_4
     * @see #MEMBER_TYPE_5
     * @see #MEMBER_TYPE_7
     */
    public int memberType;

    /**
     * 圈子id
     */
    @JsonAlias("groupid")
    public long gid;
    /**
     * 根据当前所在的学校圈子ID
     */
    @JsonIgnore
    public long schoolid;
    /**
     * 班级所在的上级圈子ID或学校圈子ID
     */
    public long upstreamid;
    /**
     * 圈子头像
     */
    public String avatar;
    /**
     * 圈子名称
     */
    @JsonAlias("cName")
    public String fullName;
    /**
     * 圈子昵称
     */
    @JsonAlias("alias,nickName")
    public String nickName;
    /**
     * 公开类型的圈子用此ID申请加入
     */
    @JsonAlias("applyid")
    public String openCid;
    /**
     * 班级老师ID
     */
    @JsonIgnore
    public long teacherUid;
    /**
     * 班级老师姓名
     */
    @JsonIgnore
    public String teacherUserName;

    /**
     * 背景图片
     */
    public String banner;

    public String sign;

    /**
     * 学校
     */
    public String school;
    /**
     * 年级
     */
    public String gradeName;
    /**
     * 年级id
     */
    public int nianji;
    /**
     * 班级的班
     */
    public int banji;
    /**
     * 班歌名称
     */
    public String songName;
    /**
     * 班歌内容
     */
    public String songContent;
    /**
     * 班歌歌词
     */
    public String songLyric;
    /**
     * 班级名片名称
     */
    public String poemName;
    /**
     * 班级名片
     */
    public String poemContent;
    /**
     * 班级誓言
     */
    public String vow;

    /**
     * Relies on groupType, gid and upstreamid already holding their filled values. A missing
     * classTeacher leaves the teacher fields unchanged.
     */
    private void onAfterFillJsonModel(JSONObject json) {
        //班级老师信息
        JSONObject jTeacher = json.optJSONObject("classTeacher");
        if (jTeacher != null) {
            teacherUid = jTeacher.optLong("uid");
            teacherUserName = jTeacher.optString("username");
        }
        //学校圈ID和班级圈ID的区分
        if (groupType == GROUP_TYPE_SCHOOL) {
            schoolid = this.gid;
        } else if (groupType == GROUP_TYPE_CLASS) {
            schoolid = upstreamid;
        } else {
            schoolid = 0;
        }
    }

    @Override
    public String toString() {
        return "Group{" +
                "gid=" + gid +
                ", groupType=" + groupType +
                ", memberType=" + memberType +
                '}';
    }
}

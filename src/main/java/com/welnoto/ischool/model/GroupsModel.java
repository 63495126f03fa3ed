/*
 * Pairs a class model with the summary text shown for its selection.
 */
package com.welnoto.ischool.model;

/**
 * 通知接收人选择中的一个班级
 */
public class GroupsModel {
    public ClassListModel.ClassModel classModel;
    /**
     * 已选择人员的说明文字
     */
    public String data;
}

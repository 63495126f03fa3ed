/*
 * A school the child attends: its id and name, the bound card, payment status and expiry, and the
 * child's classes there.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 孩子所在的学校
 */
public class SchoolModel implements IJsonModel, Serializable {
    public long schoolId;
    public String schoolName;
    /**
     * 绑定的卡号
     */
    public String cardNum;
    /**
     * 是否已缴费
     */
    public boolean isRecharge;
    /**
     * 缴费到期时间
     */
    public long rechargeEnd;
    /**
     * Each array item is parsed into a ChildClassModel.
     */
    @JsonList(itemType = ChildClassModel.class)
    public List<ChildClassModel> classes;
}

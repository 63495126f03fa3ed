/*
 * The basic user fields that many models share and that User extends: uid, name and avatar url.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class UserBase implements IJsonModel, Serializable {
    public long uid;
    public String userName;
    /**
     * 头像地址
     */
    public String icon;
}

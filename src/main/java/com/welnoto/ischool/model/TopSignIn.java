/*
 * One sign-in ranking row: the child, with its nowCount and totalCount figures.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 签到排行
 */
public class TopSignIn implements IJsonModel, Serializable {
    public UserBase childInfo;
    public int nowCount;
    public int totalCount;
}

/*
 * Sign-in totals, overall and for the month, and whether the user has signed in today.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 签到统计
 */
public class SigninInfo implements IJsonModel, Serializable {
    public int totalSigninCount;
    public int monthSigninCount;
    public boolean todaySignined;
}

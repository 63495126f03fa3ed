/*
 * Read-only attendance record for one user on one day, filled from JSON into private fields and
 * exposed only through getters. isAbnormal is derived from remark rather than stored.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 一天的考勤记录
 */
public class AttendanceSignInModel implements IJsonModel {
    private long uid;
    private String uname;
    private String mobile;
    /**
     * 日期（秒）
     */
    private long date;
    /**
     * 签到、签退时间（秒），0 表示没有
     */
    private long signin;
    private long signout;
    /**
     * 异常说明，出勤正常时为空
     */
    private String remark;

    public long getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getMobile() {
        return mobile;
    }

    public long getDate() {
        return date;
    }

    public long getSignin() {
        return signin;
    }

    public long getSignout() {
        return signout;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * True for any non-empty remark, for example "late"; null and "" both count as normal.
     */
    public boolean isAbnormal() {
        return !TextUtils.isEmpty(remark);
    }
}

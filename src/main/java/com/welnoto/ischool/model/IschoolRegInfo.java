/*
 * A student's safe-campus registration: uid and sid, name, registered photo, student number and
 * card number.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 平安校园的登记信息
 */
public class IschoolRegInfo implements IJsonModel {
    public long uid;
    public long sid;
    public String username;
    /**
     * 登记的头像
     */
    public String image;
    public String stuNum;
    public String cardnum;
}

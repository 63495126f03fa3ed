/*
 * Has only a nested type, holding a uid and a name for each recognized user.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class UserInfoList implements IJsonModel, Serializable {
    /**
     * 人脸识别出的用户
     */
    public static class UserInfoModel implements IJsonModel, Serializable {
        public long uid;
        public String name;
    }
}

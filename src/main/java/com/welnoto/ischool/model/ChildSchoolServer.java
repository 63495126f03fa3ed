package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 学校的人脸识别服务器
 */
public class ChildSchoolServer implements IJsonModel {
    /**
     * 服务器外网地址
     */
    public String extip;
}

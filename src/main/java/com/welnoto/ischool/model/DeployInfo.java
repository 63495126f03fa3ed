/*
 * Holds the api, att, app and domain addresses of a school's separate deployment, plus a channel
 * number, as one serializable object.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 学校的独立部署地址，为空的项沿用当前地址
 */
public class DeployInfo implements IJsonModel, Serializable {
    public String api;
    public String att;
    public String app;
    public String domain;
    /**
     * 渠道号，0 及以下不变更
     */
    public int channel;
}

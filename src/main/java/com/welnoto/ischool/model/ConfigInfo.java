/*
 * Holds settings sent after login: the session id and the address and port of the IM server.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 登录后下发的接口配置
 */
public class ConfigInfo implements IJsonModel, Serializable {
    /**
     * 会话标识，上传附件和IM认证时使用
     */
    public String suid;
    public String imServerIp;
    public int imServerPort;
}

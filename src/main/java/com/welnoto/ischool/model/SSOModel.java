package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 单点登录结果
 */
public class SSOModel implements IJsonModel, Serializable {
    /**
     * 单点登录凭据，保存后用于再次获取token
     */
    public String sso;
    /**
     * 用于登录本应用的token
     */
    public String token;
}

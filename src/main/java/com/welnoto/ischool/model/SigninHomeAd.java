package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 签到首页广告
 */
public class SigninHomeAd implements IJsonModel, Serializable {
}

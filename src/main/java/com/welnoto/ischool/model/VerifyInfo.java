package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 短信验证码发送结果
 */
public class VerifyInfo implements IJsonModel, Serializable {
}

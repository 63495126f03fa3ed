package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 签到记录
 */
public class SigninRecord implements IJsonModel, Serializable {
}

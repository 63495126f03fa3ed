package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 签到结果
 */
public class UserSignin implements IJsonModel, Serializable {
}

package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 签到心情
 */
public class SigninMood implements IJsonModel, Serializable {
}

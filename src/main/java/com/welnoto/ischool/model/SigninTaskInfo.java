package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 签到任务
 */
public class SigninTaskInfo implements IJsonModel, Serializable {
}

package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 用户参与活动的统计
 */
public class UserActivityInfo implements IJsonModel, Serializable {
}

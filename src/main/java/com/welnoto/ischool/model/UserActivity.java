package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 用户参与的活动
 */
public class UserActivity implements IJsonModel, Serializable {
}

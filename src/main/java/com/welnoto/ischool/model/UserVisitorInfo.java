package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 用户访客统计
 */
public class UserVisitorInfo implements IJsonModel, Serializable {
}

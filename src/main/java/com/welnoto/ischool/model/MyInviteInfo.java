package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 我的邀请信息
 */
public class MyInviteInfo implements IJsonModel, Serializable {
}

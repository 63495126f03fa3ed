package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 用户可选的荣誉
 */
public class UserSelHonor implements IJsonModel, Serializable {
}

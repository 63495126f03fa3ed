/*
 * A child's uid, name and avatar.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 孩子
 */
public class NewChildInfo implements IJsonModel, Serializable {
    public long uid;
    public String username;
    public String avatar;
}

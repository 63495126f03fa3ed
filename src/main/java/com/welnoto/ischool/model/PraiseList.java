/*
 * Lists the users who liked an item, with each one parsed into a UserBase.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 点赞用户
 */
public class PraiseList implements IJsonModel, Serializable {
    @JsonList(itemType = UserBase.class)
    public List<UserBase> users;
}

/*
 * A chat message that is parsed from JSON, stored in the local database and serializable.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

/**
 * 会话消息
 */
public class ImMessage implements IJsonModel, IDbModel, Serializable {
    /**
     * Left out of JSON parsing, so code must set it after parsing.
     */
    @JsonIgnore
    public long fromUserId;

    /**
     * Left out of both JSON and the database, so it is empty after either load until code fills
     * it.
     */
    @DbIgnore
    @JsonIgnore
    public User fromUser;

    /**
     * 消息时间（秒）
     */
    public long createTime;
}

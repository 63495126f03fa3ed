/*
 * Stores a discussion group locally, identified only by its jid.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;

/**
 * 讨论组（旧版IM）
 */
public class DiscussGroup implements IDbModel {
    public String jid;
}

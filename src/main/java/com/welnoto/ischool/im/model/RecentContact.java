/*
 * A database row for the recent contacts list, holding name, icon, last message preview and unread
 * count, plus the id and sid of the last message. lastContactedTime is in ms, while IMMessage.ts
 * is in seconds.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.db.IDbModel;

import java.io.Serializable;

/**
 * 最近联系人，每个(contactType, contactId)一行
 */
public class RecentContact implements IDbModel, Serializable {

    @DbRowId
    public long id;
    public String contactName;
    public String icon;
    public String lastMessage;
    public int newMessageCount;
    /**
     * 毫秒
     */
    public long lastContactedTime;
    /**
     * 0 私聊，1 公众号，2 群聊
     */
    public int contactType;
    /**
     * 对方uid、公众号pid或群聊gid
     */
    public String contactId;
    public long lastMsgId;
    public long lastMsgSid;
}

/*
 * Models one service conversation entry that bundles a list of messages, filled either from JSON
 * or from a database row. From JSON it builds the sender User from flat uid, username and avatar
 * keys and keeps the raw list array as text in messagesRaw. The database stores that text under
 * its messages column, and on load fillModel parses it back into messageList. Both paths take
 * createTime from the first message, but only when the list is non-empty; otherwise it keeps the
 * construction time.
 */
package com.welnoto.ischool.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.welnoto.ischool.db.DbAlias;
import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description 服务会话消息模型
 */
@JsonCustomFill
@DbCustomFill
public class ServiceChatMessage extends ImMessage {

    /**
     * Local row id; it is not read from JSON.
     */
    @DbRowId
    @JsonIgnore
    public long id;

    @JsonIgnore
    public long toUserId;

    @DbIgnore
    @JsonIgnore
    public User toUser;

    @JsonIgnore
    public boolean isReaded;

    /**
     * 消息状态
     */
    @JsonIgnore
    public int state = 1;

    public String mid;

    /**
     * Raw JSON text of the message list; it is the only form of the list kept in the database,
     * since messageList is DbIgnore.
     */
    @DbAlias("messages")
    @JsonIgnore
    public String messagesRaw;

    @DbIgnore
    @JsonAlias("list")
    @JsonList(itemType = Message.class)
    public List<Message> messageList;

    public ServiceChatMessage() {
        createTime = new Date().getTime();
    }

    /**
     * fromUser is built only for a positive uid; otherwise it keeps its prior value. messagesRaw
     * and createTime change only when the mapper produced at least one message from the list key.
     */
    private void onAfterFillJsonModel(JSONObject o) {
        fromUserId = o.optLong("uid");
        if (fromUserId > 0) {
            //前端转user
            fromUser = new User();
            fromUser.uid = fromUserId;
            fromUser.userName = o.optString("username");
            fromUser.icon = o.optString("avatar");
        }
        if (null != messageList && messageList.size() > 0) {
            messagesRaw = o.optJSONArray("list").toString();
            createTime = messageList.get(0).createTime;
        }
    }

    /**
     * Rebuilds messageList from the stored raw text. A parse error is caught and printed, leaving
     * messageList with whatever items were added before it.
     */
    private void onAfterFillDbModel(Cursor cursor) {
        if (!TextUtils.isEmpty(messagesRaw)) {
            try {
                fillModel(this, new JSONArray(messagesRaw));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends one Message per array item to dest.messageList, creating a LinkedList when it is
     * null, so two calls on the same object hold both sets of messages. messagesRaw is replaced by
     * this array's text. createTime comes from the list's first item, which may be a message that
     * was already present rather than the first one in this array. Returns dest.
     */
    public static ServiceChatMessage fillModel(ServiceChatMessage dest, JSONArray list) {
        if (dest.messageList == null) dest.messageList = new LinkedList<>();
        dest.messagesRaw = list.toString();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            Message m = new Message();
            JsonMappingManager.fillModel(m, o);
            dest.messageList.add(m);
        }
        if (dest.messageList.size() > 0) {
            dest.createTime = dest.messageList.get(0).createTime;
        }
        return dest;
    }

    /**
     * description 会话消息
     */
    public static class Message implements IJsonModel, Serializable {
        /**
         * 消息类型
         */
        public int type;

        /**
         * Values for type.
         */
        public static final int PUB_MSG_TYPE_BANNER = 1; //普通图片
        public static final int PUB_MSG_TYPE_TEXT = 2;   //提醒消息（文字）
        public static final int PUB_MSG_TYPE_NOTIFY = 3; //通知消息（图文带链接）

        public long id;

        /**
         * Read from JSON; isShareCircle below is not.
         */
        public boolean canForward; //是否可转发

        @JsonIgnore
        public boolean isShareCircle;

        /**
         * 标题
         */
        public String title;

        /**
         * 显示摘要
         */
        @JsonAlias("content")
        public String summary;

        /**
         * 图片url
         */
        public String image;

        /**
         * 链接地址
         */
        @JsonAlias("link")
        public String url;

        /**
         * 链接显示地址
         */
        @JsonAlias("linkname")
        public String urlName;

        /**
         * 消息的创建时间
         */
        @JsonAlias("ts")
        public long createTime;

        public String mid;

        /**
         * 详情键值对列表
         */
        @JsonAlias("detaillist")
        @JsonList(itemType = DetailMap.class)
        public List<DetailMap> detailList;
    }

    /**
     * description 详情键值对
     */
    public static class DetailMap implements IJsonModel, Serializable {
        /**
         * 键名
         */
        public String key;

        /**
         * 键值
         */
        public String val;
    }
}

/*
 * Models a topic post, filled either from JSON or from a database row keyed by tid. From JSON the
 * custom hook builds the author User, either from flat author_* keys or from a nested author
 * object. It takes the attachment from a single attach object or from an attachs array, and keeps
 * it as JSON text in attachRaw, the form the database stores. The database hook parses attachRaw
 * back into attach on load. Author, comments and praises are not stored in the row.
 */
package com.welnoto.ischool.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description 话题
 */
@DbCustomFill
@JsonCustomFill
@DbDataPrimaryKey("tid")
public class Topic implements IJsonModel, IDbModel, Serializable {
    /**
     * Primary key of the database rows, as named by DbDataPrimaryKey; read from the topicid JSON
     * key.
     */
    @JsonAlias("topicid")
    public long tid;

    /**
     * 话题标题
     */
    public String title;

    /**
     * 话题作者
     */
    @JsonIgnore
    public long authorId;

    @DbIgnore
    @JsonIgnore
    public User author;

    /**
     * 标识作者是否为vip
     */
    @JsonAlias("author_isVip")
    public boolean authorIsVip;

    @JsonAlias("author_isVipp")
    public boolean authorIsVipp;

    @JsonAlias("author_vipLevel")
    public int authorVipLevel;

    @JsonAlias("author_vippLevel")
    public int authorVippLevel;

    /**
     * 所在圈子ID
     */
    @JsonIgnore
    public long groupId;


    /**
     * 话题从属子类型，homework（作业）话题使用
     */
    @JsonAlias("subject")
    public int topicSubType;

    public static final int TOPIC_SUBTYPE_SHARE = 0; //分享贴
    public static final int TOPIC_SUBTYPE_MATH = 1; //数学作业
    public static final int TOPIC_SUBTYPE_CHINESE = 2; //语文作业
    public static final int TOPIC_SUBTYPE_ENGLISH = 3; //英语作业
    public static final int TOPIC_SUBTYPE_BEHAVE = 1; //行为规范

    /**
     * 图文类型
     */
    public int topicType;

    /**
     * Values for topicType.
     */
    public static final int TOPIC_TYPE_NOTIFY = 1;   //文章
    public static final int TOPIC_TYPE_HOMEWORK = 2; //作业
    public static final int TOPIC_TYPE_LIFE = 4;     //生活(活动图文)
    public static final int TOPIC_TYPE_FORWORD = 7;  //朋友圈分发图文(展示缩略图)
    public static final int TOPIC_TYPE_ACTIVITY = 8; //招生宣传活动图文
    public static final int TOPIC_TYPE_CIRCLE = 9;   //圈子话题
    public static final int TOPIC_TYPE_ALL = 9;   //全部话题

    /**
     * 消息类型:图文绘本
     */
    public static final int TOPIC_TYPE_VOTE = 50;

    /**
     * 消息类型: 学习课程
     */
    public static final int TOPIC_TYPE_COURSE = 51;

    /**
     * 话题内容简介
     */
    public String content;

    // 附件的JSON形式，存入数据库
    @JsonIgnore
    private String attachRaw;

    /**
     * Parsed attachment: set by the JSON hook or setAttach, and rebuilt from attachRaw after a
     * database load.
     */
    @DbIgnore
    @JsonIgnore
    private Attach attach;

    public Attach getAttach() {
        return attach;
    }

    /**
     * Keeps attachRaw in step with attach, so a later database write stores the new attachment; a
     * null argument throws NullPointerException at toJsonString.
     */
    public void setAttach(Attach attach) {
        this.attach = attach;
        attachRaw = attach.toJsonString();
    }

    /**
     * 点赞数量
     */
    @JsonAlias("num_praise")
    public int praiseCount;

    /**
     * 是否点赞
     */
    @JsonAlias("am_i_like")
    public boolean isMyLike;

    /**
     * 评论数量
     */
    @JsonAlias("num_comment")
    public int commentCount;

    /**
     * 话题创建时间
     */
    @JsonAlias("ts")
    public long createTime;

    /**
     * 是否能编辑：App客户端UI使用
     */
    public boolean editable;

    /**
     * 是否能添加评论：App客户端UI使用
     */
    public boolean canComment;

    /**
     * 荣誉图标地址
     */
    public String honorIconUrl;


    /**
     * 是否被推荐到精品
     */
    public boolean recommended;
    /**
     * 是否推荐到首页总汇
     */
    public boolean recommendToHomepage;
    /**
     * 是否推荐到上级圈子
     */
    public boolean recommendToUpGroup;
    /**
     * 是否推荐到其它圈子
     */
    public boolean recommendToGroups;

    /**
     * 是否有礼物可颁发(App客户端使用)
     */
    public boolean award;


    /**
     * 朋友圈分发链接的缩略图显示模式
     */
    public int showStyle;

    /**
     * 评论列表
     */
    @JsonList(itemType = Comment.class)
    @DbIgnore
    public List<Comment> comments;

    /**
     * 点赞列表
     */
    @JsonList(itemType = Praise.class)
    @DbIgnore
    public List<Praise> praises;

    /**
     * Always assigns a new User to author, which stays empty when neither form of author data is
     * present. A positive author_uid selects the flat keys; otherwise a nested author object, if
     * there is one, is mapped in. attach comes from the attach object first, or else from a
     * non-empty attachs array. When both are absent attach keeps its value, and attachRaw is
     * refreshed whenever attach is non-null.
     */
    private void onAfterFillJsonModel(JSONObject jo) {
        author = new User();
        authorId = jo.optLong("author_uid");
        if (authorId > 0) {
            author.uid = authorId;
            author.userName = jo.optString("author_username");
            author.icon = jo.optString("author_avatar");
        } else {
            JSONObject o = jo.optJSONObject("author");
            if (o != null) JsonMappingManager.fillModel(author, o);
        }

        JSONObject attachJo = jo.optJSONObject("attach");
        if (null != attachJo) {
            attach = new Attach();
            JsonMappingManager.fillModel(attach, attachJo);
        } else {
            JSONArray attachsJa = jo.optJSONArray("attachs");
            if (null != attachsJa && attachsJa.length() > 0) {
                attach = Attach.parseForJsonArray(attachsJa);
            }
        }
        if (attach != null) {
            attachRaw = attach.toJsonString();
        }
    }

    /**
     * An empty or null attachRaw leaves attach unset. author, comments and praises are DbIgnore,
     * so a database load does not restore them.
     */
    private void onAfterFillDbModel(Cursor c) {
        if (!TextUtils.isEmpty(attachRaw)) {
            attach = new Attach();
            JsonMappingManager.fillModel(attach, attachRaw);
        }
    }
}

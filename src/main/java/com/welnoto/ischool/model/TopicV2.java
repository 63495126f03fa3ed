/*
 * One topic from several kinds of list: id, text, author, time, type, subject, honor icon, like
 * and comment counts, the viewer's like flag and an attachment.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 话题（班圈、荣誉、签到、学校管理等列表中的一条）
 */
public class TopicV2 implements IJsonModel, Serializable {
    public long id;
    public String content;
    public User author;
    /**
     * 发布时间（毫秒）
     */
    public long createTs;
    /**
     * 同Topic.topicType
     */
    public int topicType;
    /**
     * 作业科目名称
     */
    public String subjectTitle;
    /**
     * 荣誉图标地址
     */
    public String honorIconUrl;
    public int praiseCount;
    public int commentCount;
    /**
     * 当前用户是否已点赞
     */
    public boolean isIPraised;

    /**
     * Private with only a getter, so code outside the class can read the attachment but not
     * replace it.
     */
    private AttachV2 attach;

    public AttachV2 getAttach() {
        return attach;
    }
}

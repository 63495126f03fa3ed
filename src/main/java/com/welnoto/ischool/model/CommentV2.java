/*
 * Holds one topic comment: its text, time, sender, the user replied to and an optional attachment.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 话题评论（新版接口）
 */
public class CommentV2 implements IJsonModel {
    public String content;
    public long createTs;
    public UserBase sender;
    /**
     * 回复的用户，uid 为 0 时是普通评论
     */
    public UserBase replyto = new UserBase();

    /**
     * Private, unlike the other fields, so it is read and written only through the two accessors
     * below.
     */
    private AttachV2 attach;

    public AttachV2 getAttach() {
        return attach;
    }

    public void setAttach(AttachV2 attach) {
        this.attach = attach;
    }
}

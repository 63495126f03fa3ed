/*
 * One answer: its text, who wrote it, when, and the user it replies to, if any.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 问题的回答
 */
public class QuestionAnswer implements IJsonModel, Serializable {
    public String content;
    /**
     * 回答者
     */
    public UserBase sender;
    /**
     * 回答时间（秒）
     */
    public long time;
    /**
     * 回复的对象，直接回答问题时为空
     */
    public UserBase replyUser;
}

/*
 * One question in the Q&A area: its id, title, time, asker, image urls, answer, follow and
 * same-question counts, and the viewer's follow and same-question flags.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 问答中的问题
 */
public class Question implements IJsonModel, Serializable {
    public long id;
    public String title;
    /**
     * 提问时间（毫秒）
     */
    public long time;
    /**
     * 提问者
     */
    public UserBase sender;
    /**
     * 图片地址
     */
    @JsonList(itemType = String.class)
    public List<String> attachs;
    public int answerCount;
    public int followCount;
    /**
     * 同问数
     */
    public int forwardCount;
    /**
     * 当前用户是否已关注
     */
    public boolean isFollowed;
    /**
     * 当前用户是否已同问
     */
    public boolean isForward;
}

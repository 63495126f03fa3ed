/*
 * Gathers counts of new items by kind, a login notice string and a list of new score messages for
 * children.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 各类新消息提醒数
 */
public class NewMessageCount implements IJsonModel, Serializable {
    /**
     * 班圈新提醒数
     */
    public int count;
    public int asksCount;
    public int bbCourseCount;
    /**
     * Text rather than a count, unlike the fields around it.
     */
    public String loginNotify;
    /**
     * 孩子成绩的新消息
     */
    @JsonList(itemType = StudInfoMsg.class)
    public List<StudInfoMsg> scoreMsgs;

    public static class StudInfoMsg implements IJsonModel, Serializable {
    }
}

/*
 * One page of Q&A reminder messages, each a NewMessage, with the total page count used for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 问答提醒消息（分页）
 */
public class AskNewMessageList implements IJsonModel {
    @JsonList(itemType = NewMessage.class)
    public List<NewMessage> messages;

    public int totalPageCount;
}

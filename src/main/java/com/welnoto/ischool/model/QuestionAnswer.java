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
}

/*
 * A preset comment text for scores.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 成绩评语模板
 */
public class ScoreCommentTemplate implements IJsonModel, Serializable {
    public String content;
}

/*
 * One comment read from JSON: its text, its sender as a UserBase, and a long time.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 评论
 */
public class VoteComment implements IJsonModel, Serializable {
    public String content;
    public UserBase sender;
    public long time;
}

/*
 * Carries the id given to a newly posted vote or question.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 发表投票或提问的结果
 */
public class CreateVoteResult implements IJsonModel {
    public long id;
}

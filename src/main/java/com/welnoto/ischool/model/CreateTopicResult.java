/*
 * Carries the id that the server gives a newly posted topic.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 发表话题的结果
 */
public class CreateTopicResult implements IJsonModel {
    public long topicid;
}

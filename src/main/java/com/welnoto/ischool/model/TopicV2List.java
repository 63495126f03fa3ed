/*
 * One page of topics, plus the total record count used for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class TopicV2List implements IJsonModel, Serializable {
    @JsonList(itemType = TopicV2.class)
    public List<TopicV2> topics;
    public int totalRecordCount;
}

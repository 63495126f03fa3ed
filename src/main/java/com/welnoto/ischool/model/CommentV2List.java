/*
 * One page of topic comments, plus a total record count used for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 话题评论（分页）
 */
public class CommentV2List implements IJsonModel {
    @JsonList(itemType = CommentV2.class)
    public List<CommentV2> comments;

    public int totalRecordCount;
}

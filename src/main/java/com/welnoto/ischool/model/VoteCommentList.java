/*
 * A page of vote comments read from JSON; @JsonList names VoteComment as the item type of
 * comments, and totalCount is a separate field beside the list.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class VoteCommentList implements IJsonModel, Serializable {
    @JsonList(itemType = VoteComment.class)
    public List<VoteComment> comments;
    public int totalCount;
}

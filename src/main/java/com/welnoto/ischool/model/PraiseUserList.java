/*
 * Lists a topic's read or unread users by name only.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 话题的已读（或未读）用户
 */
public class PraiseUserList implements IJsonModel, Serializable {
    @JsonList(itemType = PraiseUser.class)
    public List<PraiseUser> users;

    /**
     * Named PraiseUser, yet only user_name is parsed into it.
     */
    public static class PraiseUser implements IJsonModel, Serializable {
        public String user_name;
    }
}

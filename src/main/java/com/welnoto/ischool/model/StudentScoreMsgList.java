/*
 * One page of student score messages, plus the total record count used for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class StudentScoreMsgList implements IJsonModel, Serializable {
    @JsonList(itemType = StudentScoreMsg.class)
    public List<StudentScoreMsg> studentScoreMsgs;
    public int totalRecordCount;
}

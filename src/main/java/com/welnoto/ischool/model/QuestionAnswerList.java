/*
 * One page of answers, plus the total page count used for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class QuestionAnswerList implements IJsonModel, Serializable {
    @JsonList(itemType = QuestionAnswer.class)
    public List<QuestionAnswer> answers;
    public int totalPageCount;
}

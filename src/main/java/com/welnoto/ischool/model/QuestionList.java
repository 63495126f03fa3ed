/*
 * One page of questions, plus the total page count used for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class QuestionList implements IJsonModel, Serializable {
    @JsonList(itemType = Question.class)
    public List<Question> questions;
    public int totalPageCount;
}

/*
 * One page of daily questions parsed from JSON, with the total page count used for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 每日问答（分页）
 */
public class AskDailyList implements IJsonModel {
    @JsonList(itemType = Question.class)
    public List<Question> questions;

    public int totalPageCount;
}

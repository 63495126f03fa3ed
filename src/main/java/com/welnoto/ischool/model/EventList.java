/*
 * One page of campus events, plus a totalRecordCount for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 校园活动（分页）
 */
public class EventList implements IJsonModel {
    @JsonList(itemType = EventModel.class)
    public List<EventModel> events;

    public int totalRecordCount;
}

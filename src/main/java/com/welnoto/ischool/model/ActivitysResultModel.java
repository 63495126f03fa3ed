/*
 * One page of activities from JSON; @JsonList declares ActivitysModel as the list's element type,
 * with a record count alongside.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 进行中的活动（分页）
 */
public class ActivitysResultModel implements IJsonModel {
    @JsonList(itemType = ActivitysModel.class)
    public List<ActivitysModel> list;

    public int totalRecordCount;
}

/*
 * One page of score reports, plus a total record count for paging.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class ScoreReportList implements IJsonModel, Serializable {
    @JsonList(itemType = ScoreReport.class)
    public List<ScoreReport> scoreReports;
    public int totalRecordCount;
}

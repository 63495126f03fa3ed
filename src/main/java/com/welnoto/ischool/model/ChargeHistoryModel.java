/*
 * One page of payment records from JSON, each a ChargeHistoryItem, with the total record count
 * alongside.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 缴费记录（分页）
 */
public class ChargeHistoryModel implements IJsonModel {
    @JsonList(itemType = ChargeHistoryItem.class)
    public List<ChargeHistoryItem> list;

    public int totalRecordCount;

    public static class ChargeHistoryItem implements IJsonModel {
        /**
         * 缴费项目
         */
        public String name;
        public String amount;
        /**
         * 缴费时间（秒）
         */
        public long payTs;
    }
}

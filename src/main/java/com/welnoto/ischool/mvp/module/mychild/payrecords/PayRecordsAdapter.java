/*
 * Fills one row of the pay-record list from a ChargeHistoryItem. It writes the item name, the
 * amount and a formatted payment time into three text views of layout_item_pay_record.
 */
package com.welnoto.ischool.mvp.module.mychild.payrecords;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ChargeHistoryModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.util.TimeUtils;

/**
 * 一条缴费记录，列与表头对齐：项目、金额、时间
 */
class PayRecordsAdapter extends CommonRecyclerAdapter<ChargeHistoryModel.ChargeHistoryItem> {

    PayRecordsAdapter(Context context) {
        super(context, null, R.layout.layout_item_pay_record);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, ChargeHistoryModel.ChargeHistoryItem item) {
        holder.setTextViewText(R.id.item_pay_name, item.name)
                .setTextViewText(R.id.item_pay_amount, item.amount)
                .setTextViewText(R.id.item_pay_time, TimeUtils.getPayCostTime(item.payTs));
    }
}

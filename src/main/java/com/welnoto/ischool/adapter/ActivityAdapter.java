/*
 * Fills one row of the campus activity list from an EventModel: banner image, name, summary,
 * participant count and a button label chosen from the event state. Both the button and the whole
 * row hand the event's targetUri to SchemeParserManager, so tapping either opens the same target.
 * The divider is hidden on the last row only, which relies on the kept list being the same list
 * the base adapter displays.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.EventModel;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.ResourceHelper;

import java.util.List;

/**
 * 校园活动适配器
 */
public class ActivityAdapter extends BaseRecyclerAdapter<EventModel> {
  /**
   * Kept separately from the base class so convert can compare a position with the list's size.
   */
  private List<EventModel> list = null;
  private Context context;

  public ActivityAdapter(int layoutId, Context context, List<EventModel> list) {
    super(context, list, layoutId);
    this.list = list;
    this.context = context;
  }

  @Override
  public void convert(BaseRecyclerHolder holder, final EventModel item, int position, boolean isScrolling) {
    if (item.banner != null) {
      holder.setImgByUrl(R.id.iv_school_activity_img, item.banner);
    }
    holder.setText(R.id.iv_school_activity_title, item.name);
    holder.setText(R.id.iv_school_activity_content, item.summary);
    holder.setIconButton(R.id.tv_school_activity_count, ResourceHelper.getString(R.string.icon_entered), item.participateCount + "人已参加", R.color.red);
    // States other than 0, 1 or 2 keep this default label; for example state 0 shows 已报满 (full)
    // and state 2 shows 已结束 (ended).
    String state = "立即参加";
    switch (item.state) {
      case 0:
        state = "已报满";
        break;
      case 1:
        state = "立即参加";
        break;
      case 2:
        state = "已结束";
        break;
    }
    holder.setText(R.id.tv_school_activity_partake, state);
    holder.setViewOnClickListener(R.id.tv_school_activity_partake, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SchemeParserManager.showScheme(context, item.targetUri);
      }
    });
    // The whole row opens the same target as the button, so a tap anywhere on the item behaves
    // alike.
    holder.setViewOnClickListener(R.id.rootlayout, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        SchemeParserManager.showScheme(context, item.targetUri);
      }
    });
    // With three events, position 2 hides its divider and positions 0 and 1 show it; the else
    // branch is needed because a recycled last-row holder would otherwise keep its divider hidden.
    if (position == list.size() - 1) {
      holder.setViewVisible(R.id.divider, View.GONE);
    } else
    {
      holder.setViewVisible(R.id.divider, View.VISIBLE);
    }
    
  }
}

/*
 * Shows the home menu as a vertical list of categories, each row holding a title and a nested
 * four-column grid of icons built in convert. The adapter keeps its own reference to the list it
 * gave the base class, so setData clears and refills that same list in place and then notifies
 * that the whole data set changed. Tapping an icon passes the icon's url, with its title under the
 * key "title", to SchemeParserManager.showScheme.
 */
package com.welnoto.ischool.mvp.module.home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.scheme.SchemeParserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页功能菜单：每个分类一个标题加一格格图标，点击图标打开它的地址（ischool://页面或网页）
 */
public class HomeCategoryAdapter extends BaseRecyclerAdapter<NewMenuModel> {

    /**
     * Number of icon columns in each category grid; a category with 6 items lays out as one row of
     * 4 and one row of 2.
     */
    private static final int SPAN_COUNT = 4;

    private final Context mContext;
    private final List<NewMenuModel> mList;

    public HomeCategoryAdapter(Context context) {
        this(context, new ArrayList<NewMenuModel>());
    }

    /**
     * The same list instance goes to the base adapter and into mList, so setData can change the
     * rows by editing mList in place instead of handing over a new list.
     */
    private HomeCategoryAdapter(Context context, List<NewMenuModel> list) {
        super(context, list, R.layout.layout_item_home_category);
        mContext = context;
        mList = list;
    }

    /**
     * @param data 为null时清空菜单
     */
    public void setData(List<NewMenuModel> data) {
        mList.clear();
        if (data != null) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseRecyclerHolder holder, NewMenuModel data, int position, boolean isScrolling) {
        holder.setText(R.id.tv_category_title, data.title);
        RecyclerView menuView = holder.getView(R.id.recyclerView_menu);
        // A fresh layout manager and inner adapter are built on every bind, so a recycled row
        // never keeps the previous category's items.
        menuView.setLayoutManager(new GridLayoutManager(mContext, SPAN_COUNT));
        final List<NewMenuModel.NewMenuItem> items = data.list;
        BaseRecyclerAdapter<NewMenuModel.NewMenuItem> menuAdapter = new BaseRecyclerAdapter<NewMenuModel.NewMenuItem>(mContext, items, R.layout.layout_item_home_menu) {
            @Override
            public void convert(BaseRecyclerHolder menuHolder, NewMenuModel.NewMenuItem item, int itemPosition, boolean scrolling) {
                menuHolder.setImageByUrl(R.id.iv_menu_icon, item.icon);
                menuHolder.setText(R.id.tv_menu_title, item.title);
                menuHolder.setViewVisible(R.id.iv_menu_red, item.showRed ? View.VISIBLE : View.GONE);
            }
        };
        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int itemPosition) {
                // The tapped item is looked up in the list captured for this category rather than
                // the outer list, so itemPosition counts within this grid only.
                NewMenuModel.NewMenuItem item = items.get(itemPosition);
                HashMap<String, Object> params = new HashMap<>();
                params.put("title", item.title);
                SchemeParserManager.showScheme(mContext, item.url, params);
            }
        });
        menuView.setAdapter(menuAdapter);
    }
}

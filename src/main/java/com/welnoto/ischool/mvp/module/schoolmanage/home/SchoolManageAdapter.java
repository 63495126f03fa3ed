/*
 * Binds topic rows (avatar, name, time, text, honor icon, attachments) for a recycler list and
 * handles taps on two views per row. Tapping the avatar opens the author's home page. Tapping the
 * delete button, which is visible only on the current user's own topics, leads to a one-item
 * select dialog, then a confirmation dialog, then an async delete request. The handle of that
 * request is kept so destroy() can cancel it. On a successful reply the row is removed from the
 * adapter's data, and the rows below it are told their positions changed.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:学校管理的区域适配器
 */

public class SchoolManageAdapter extends CommonRecyclerAdapter<TopicV2> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {
    /**
     * The hosting Activity is used to build both dialogs and to start the home page. showDialog
     * casts it to ActivityBase, so the Activity passed in must be one.
     */
    private Activity mContext;
    private static final String TAG = "SchoolManageAdapter";
    /**
     * Handle of the latest delete request; destroy() cancels it and clears it.
     */
    private IAsyncResult mIAsyncResult;//回调函数取消请求

    public SchoolManageAdapter(Activity context) {
        // The base adapter is given no initial data list, and every item uses the same row layout.
        super(context, null, R.layout.layout_item_school_manage);
        mContext = context;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, TopicV2 item) {
        // For a null item nothing is set, so the recycled row keeps the views it had from its last
        // bind.
        if (item != null) {
            //头像
            ImageView img_avatar = (ImageView) holder.getView(R.id.iv_avatar);
            // With an empty icon URL no load is started, and the image view is left as it was.
            if (!TextUtils.isEmpty(item.author.icon)) {
                Glide.with(App.getAppContext()).load(item.author.icon).into(img_avatar);
            }
            //显示名称
            holder.setTextViewText(R.id.tv_name, item.author.userName);
            //显示时间
            holder.setTextViewText(R.id.tv_time, TimeUtils.millis2StringIschool(item.createTs));
            //内容
            holder.setTextViewText(R.id.tv_content, item.content);
            //荣誉图标
            ImageView img_honor = (ImageView) holder.getView(R.id.iv_honor);
            // The honor view is hidden when there is no URL, so a recycled row cannot keep showing
            // another topic's honor icon.
            if (!TextUtils.isEmpty(item.honorIconUrl)) {
                img_honor.setVisibility(View.VISIBLE);
                Glide.with(App.getAppContext()).load(item.honorIconUrl).into(img_honor);
            } else {
                img_honor.setVisibility(View.GONE);
            }
            AttachLayout al_attach = (AttachLayout) holder.getView(R.id.attachLayout);
            // The attachment area is rebuilt from this item's attachments on every bind.
            al_attach.create(mContext, item.getAttach());
            //右侧的删除按钮
            IconTextView btn_delete = (IconTextView) holder.getView(R.id.btn_delete);
            // The delete button shows only on the current user's own topics.
            if (item.author.uid == AppService.getInstance().getCurrentUser().uid) {
                btn_delete.setVisibility(View.VISIBLE);
            } else {
                btn_delete.setVisibility(View.GONE);
            }
            //设置按钮的点击事件
            holder.setOnClickListener(this, R.id.btn_delete, R.id.iv_avatar);
        }
    }

    @Override
    public void onClick(View v, int position, CommonRecyclerHolder holder) {
        switch (v.getId()) {
            case R.id.btn_delete://删除按钮
                Log.e(TAG, "onClick: pos:" + position);
                // The topic id is read from mData at the clicked position. The position is passed
                // on so deleteTopic can capture the item itself.
                clickDeleteBtn(mData.get(position).id, position);
                break;
            case R.id.iv_avatar://头像
                Intent intent = new Intent(mContext, MyHomePageActivity.class);
                // The author's uid is sent under the key "EXTRA_DATA_UID".
                intent.putExtra("EXTRA_DATA_UID", mData.get(position).author.uid);
                mContext.startActivity(intent);
                break;

        }
    }

    /**
     * 点击删除按钮，显示选择对话框
     *
     * @param topicId
     * @param position
     */
    private void clickDeleteBtn(final long topicId, final int position) {
        // This is the only entry, so index 0 in onItemClick means delete.
        final List<String> nameList = new ArrayList();
        nameList.add("删除");
        //点击删除按钮显示对话框
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    case 0:
                        // Choosing delete does not delete yet; it opens a second dialog that asks
                        // for confirmation.
                        showDeleteDialog(topicId, position);
                        break;
                }
            }
        }, nameList);
    }

    /**
     * 警告对话框，请求接口删除信息
     *
     * @param topicId
     * @param position
     */
    private void showDeleteDialog(final long topicId, int position) {
        new AlertDialog(mContext).builder().setTitle("警告").setMsg("确定删除这条班圈内容吗？").setPositiveButton("确认删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button starts the request; the cancel button's handler does
                // nothing.
                deleteTopic(topicId, position);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * This cancels a pending delete request, if there is one, and drops the handle, so a second
     * call has no effect.
     */
    public void destroy() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
    }

    /**
     * 删除班圈的内容
     *
     * @param topicId
     * @param clickedPosition
     */
    private void deleteTopic(final long topicId, int clickedPosition) {
        // After a successful reply the row of the topic tapped is looked up again, as the list may
        // have changed meanwhile.
        final TopicV2 topic = mData.get(clickedPosition);
        mIAsyncResult = AppService.getInstance().deleteTopicAsync(topicId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {

            }

            @Override
            public void onComplete(ApiResult model) {
                // indexOf relies on TopicV2 equality. If the topic has left mData, it returns -1
                // and nothing is changed.
                final int position = mData.indexOf(topic);
                // A resultCode of 0 counts as success. onError above is empty, so a failed request
                // leaves the list as it was.
                if (model != null && model.resultCode == 0 && position >= 0) {
                    mData.remove(position);
                    notifyItemRemoved(position);
                    // For example, with 5 rows, removing index 1 leaves a size of 4, so rows 1 to
                    // 3 (count 3) are rebound with their new positions. Removing index 4 leaves
                    // index 4 equal to the size, so there is nothing after it to rebind.
                    if (position != mData.size()) { // 如果移除的是最后一个，忽略
                        notifyItemRangeChanged(position, mData.size() - position);
                    }
                }
            }
        });
    }

    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> nameList) {
        SelectDialog dialog = new SelectDialog(mContext,
                R.style.transparentFrameWindowStyle,
                listener, nameList);
        // The dialog is built but shown only when the activity reports that it can still update
        // its UI.
        if (((ActivityBase) mContext).canUpdateUI()) {
            dialog.show();
        }
    }
}

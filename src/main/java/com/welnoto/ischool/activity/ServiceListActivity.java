/*
 * Shows the message history of one service account. The account arrives as a serialized User in
 * the launching intent, and its recent messages are fetched from the server. Each fetched entry is
 * drawn as a card whose layout depends on how many messages it bundles and on their types.
 * beforeInit reads the intent extras, init builds the adapter over the shared mMessages list and
 * starts the request, and the callback refills that same list in place. Tapping a card or row
 * opens the message's url through SchemeParserManager, with its title and the message as share
 * data. On destroy the request is cancelled and the recent-contact count for this account is
 * updated.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 服务号的详情
 *
 */
public class ServiceListActivity extends ActivityBase {

    @BindView(R.id.service_list_title)
    TitleView mTitleView;
    @BindView(R.id.service_list_recycler)
    RecyclerView mRecyclerView;

    /**
     * Built once in init over mMessages. loadData changes that same list instance, so mMessages
     * must not be reassigned.
     */
    private BaseRecyclerAdapter<ServiceChatMessage> mAdapter;
    private long                                    mUid; // 这是公众号的ID
    private User                                    mUser;
    private String                                    mTitle; // 这是公众号的名字
    private static final int PAGE_SIZE = 20;
    /**
     * Handle of the in-flight list request, kept so onDestroy can cancel it.
     */
    private              IAsyncResult           mIAsyncResult;
    private List<ServiceChatMessage> mMessages;
    /**
     * Optional message passed under EXTRA_MESSAGE. When it is present, init opens it right after
     * starting the load.
     */
    private       ServiceChatMessage.Message                      mMM;
    public static final String               EXTRA_UID = "uid";
    public static final String               EXTRA_TITLE = "ti";
    /**
     * ServiceNumberActivity puts the User under the literal key "data", which matches this
     * constant.
     */
    public static final String               EXTRA_DATA = "data";
    public static final String               EXTRA_MESSAGE = "message";
    @Override
    protected int getContentViewLayoutID()
    {
        return R.layout.activity_service_list;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Created here, before init, because the adapter built in init wraps this list.
        mMessages = new ArrayList<>();
        mUser = (User) getIntent().getSerializableExtra(EXTRA_DATA);
        if (getIntent().getSerializableExtra(EXTRA_MESSAGE)!= null){
            mMM = (ServiceChatMessage.Message) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        }
        // mUser must be present: the uid and the title both come from it, and updateRecent reads
        // its uid again on destroy.
        mUid = mUser.uid;
        mTitle = mUser.userName;
        // A missing name becomes an empty title rather than null.
        if (mTitle == null) {
            mTitle = "";
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle(mTitle);
        mTitleView.setLeftButtonAsFinish(this);
        mAdapter = new BaseRecyclerAdapter<ServiceChatMessage>(this, mMessages, R.layout.layout_item_service_list) {
            @Override
            public void convert(BaseRecyclerHolder holder, final ServiceChatMessage item, int position,
                                boolean isScrolling)
            {
                // The card image height is half of the screen width minus 48dp. For example, on a
                // 1080 px screen where dip2px(48) gives 144, the height is (1080 - 144) * 0.5 =
                // 468 px.
                int screenWidth = ScreenUtil.getScreenWidth(ServiceListActivity.this);
                RelativeLayout.LayoutParams layoutParams = holder.getLayoutParams(R.id.item_service_list_img);
                layoutParams.height = (int) ((screenWidth - UnitUtil.dip2px(48)) * 0.5);
                holder.setLayoutParams(R.id.item_service_list_img, layoutParams);
                holder.setText(R.id.item_service_list_time, TimeUtils.millis2StringIschool(item.createTime, "MM月dd日 HH:mm"));
                // Holders are recycled, and an earlier bind may have hidden the time or the
                // content layout. Both are made visible again here, and the type checks below then
                // decide what to hide.
                holder.setViewVisible(R.id.item_service_list_time, View.VISIBLE).setViewVisible(R.id.item_service_list_content_layout, View.VISIBLE);
                ((ViewGroup) holder.itemView.findViewById(R.id.item_service_list_layout_child)).removeAllViews();
                // 先加载图片和点击图片事件：
                if (item.messageList.get(0) != null){
                    // The banner image and its click always use the first message, whatever its
                    // type.
                    holder.setImageByUrl(R.id.item_service_list_img, AttachHelper.getRawUrl(item.messageList.get(0).image)).
                            setViewOnClickListener(R.id.item_service_list_img, new ListItemClickListener(ServiceListActivity.this, item.messageList.get(0),
                                    item.messageList.get(0).title));
                }

                // 如果只收到 1条 消息
                if (item.messageList.size() == 1) {
                    final ServiceChatMessage.Message message = item.messageList.get(0);
                    // Only types 1 and 2 are drawn. For a single message of any other type, the
                    // time and the whole content block are hidden, and type 3 is also logged.
                    if (message.type == 1 || message.type == 2){
                        holder.setViewVisible(R.id.item_service_list_content_layout,View.VISIBLE)
                                .setViewVisible(R.id.item_service_List_title,View.VISIBLE)
                                .setText(R.id.item_service_List_title , message.title)
                                .setViewVisible(R.id.item_service_list_img_name, View.GONE)
                                .setViewVisible(R.id.item_service_list_content, View.VISIBLE)
                                .setText(R.id.item_service_list_content, TextUtils.isEmpty(message.summary)?"":message.summary)
                                .setViewVisible(R.id.item_service_list_layout_all,View.VISIBLE)
                                .setViewOnClickListener(R.id.item_service_list_layout_all,new ListItemClickListener(ServiceListActivity.this, message, message.title));
                    }else if (message.type == 3){//通知消息临时在此判断一下
                        LogUtils.a("nanchen", "收到一条通知消息，请注意询问产品做显示");
                        holder.setViewVisible(R.id.item_service_list_time, View.GONE).setViewVisible(R.id.item_service_list_content_layout, View.GONE);
                    }else {
                        holder.setViewVisible(R.id.item_service_list_time, View.GONE).setViewVisible(R.id.item_service_list_content_layout, View.GONE);
                    }
                }

                // 收到多条消息
                if (item.messageList.size() > 1) {
                    // With several messages the card switches to banner style. The caption
                    // overlays the image, and the single-message title, summary and clickable area
                    // are hidden.
                    holder.setViewVisible(R.id.item_service_list_img_name, View.VISIBLE)
                            .setViewVisible(R.id.item_service_list_content, View.GONE)
                            .setViewVisible(R.id.item_service_list_layout_all,View.GONE).setViewVisible(R.id.item_service_List_title, View.GONE);
                    // Tracks whether a type 1 or 2 message has been placed yet. The first such
                    // message supplies the banner caption, and each later one becomes a child row.
                    boolean hasItem = false;
                    for (int i = 0; i < item.messageList.size(); i++) {
                        final ServiceChatMessage.Message message = item.messageList.get(i);
                        if (message.type == 1 || message.type == 2){
                            if (!hasItem){
                                holder.setText(R.id.item_service_list_img_name, TextUtils.isEmpty(message.title)? "" : message.title);
                                hasItem = true;
                            }else {
                                // Rows are added to the holder's child layout, which is emptied
                                // at the start of every bind.
                                View childView = ServiceListActivity.this.getLayoutInflater().
                                        inflate(R.layout.layout_item_service_list_item, null, false);
                                TextView tv = (TextView) childView.findViewById(R.id.item_service_list_child_text);
                                ImageView iv = (ImageView) childView.findViewById(R.id.item_service_list_child_img);
                                tv.setText(TextUtils.isEmpty(message.title)? "" : message.title);
                                GlideUtil.setMiddleImage(AttachHelper.getRawUrl(message.image),iv);
                                // The divider is hidden on the row for the last list index. For
                                // example, with three type 1 messages, message 0 captions the
                                // banner, rows are added for messages 1 and 2, and row 2 has no
                                // divider.
                                if (i == item.messageList.size() -1){
                                    childView.findViewById(R.id.item_service_list_child_line).setVisibility(View.GONE);
                                }
                                childView.setOnClickListener(new ListItemClickListener(ServiceListActivity.this, message, message.title));
                                holder.linearLayoutAddView(R.id.item_service_list_layout_child, childView);
                            }
                        }
                    }
                    // If the bundle has no message of type 1 or 2, there is nothing to show, so
                    // the card's time and content are hidden.
                    if (!hasItem){
                        holder.setViewVisible(R.id.item_service_list_content_layout, View.GONE).setViewVisible(R.id.item_service_list_time, View.GONE);
                    }
                }
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout draws adapter position 0 at the bottom, so the first entry of the server
        // list sits nearest the bottom of the screen.
        linearLayoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        loadData();
        // A message handed in by the caller is opened directly, with the same title and share_data
        // parameters that a tap would send.
        if (mMM != null){
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", mMM.title);
            params.put("share_data", mMM);
            SchemeParserManager.showScheme(this, mMM.url, params);
        }
    }

    /**
     * 从服务器请求最近20条消息列表。
     */
    private void loadData()
    {
        // The loading indicator is stopped in both callbacks, whether the request fails or
        // completes.
        showLoading(this);
        mIAsyncResult = AppService.getInstance()
                .getServiceMessageListAsync(mUid, 20, new IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>>() {
                    @Override
                    public void onError(ErrorInfo info)
                    {
                        stopLoading();
                    }

                    @Override
                    public void onComplete(ApiDataResult<List<ServiceChatMessage>> dataResult)
                    {
                        // The list is replaced only when the result is non-null, has data and has
                        // result code 0. Any other result keeps what is already shown.
                        if (dataResult != null && dataResult.data != null && dataResult.resultCode == 0) {
                            List<ServiceChatMessage> messageList = dataResult.data;
                            // clear and addAll replace the contents but keep the adapter's list
                            // reference, and the adapter then redraws every item.
                            mMessages.clear();
                            mMessages.addAll(messageList);
                            mAdapter.notifyDataSetChanged();
                        }
                        stopLoading();
                    }
                });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling and dropping the handle ties the request to this activity's lifetime.
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        // Runs on every destroy, so leaving the screen always refreshes the recent-contact data.
        updateRecent();
    }

    /**
     * Sends the chat action as a local broadcast. It then asks the user database to update the
     * new-message count with 0 for this account's uid, passed as a string. Once that is stored,
     * RecentMessageActivity refreshes its count.
     */
    private void updateRecent()
    {

        Intent intent = new Intent();
        intent.setAction("com.idtechinfo.shouxiner.activity.ChatActivity.chat_action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
        UserDbService.getCurrentUserInstance()
                .updateRecentContactNewMessageCountAsync(1, "" + mUser.uid,0, new AsyncCallbackWrapper<Void>()
                {
                    @Override
                    public void onComplete(Void result)
                    {
                        RecentMessageActivity.updateMessageNewCount();
                    }
                });
    }

    /**
     * Static, and holds the activity only through a weak reference, so the listeners stored on
     * views do not keep the activity strongly reachable.
     */
    private static class ListItemClickListener implements View.OnClickListener {
        private WeakReference<Activity>      mWeakReference;
        private ServiceChatMessage.Message mMessage;
        private String                       mTitle;

        public ListItemClickListener(Activity context, ServiceChatMessage.Message message, String title) {
            mWeakReference = new WeakReference<>(context);
            mMessage = message;
            mTitle = title;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", mTitle);
            params.put("share_data", mMessage);
            // If the activity has already been collected, the tap does nothing.
            if (mWeakReference.get() != null)
            SchemeParserManager.showScheme(mWeakReference.get(), mMessage.url, params);
        }
    }

}

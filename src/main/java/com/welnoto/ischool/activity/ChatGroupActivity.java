/*
 * Lists discussion groups in a swipeable, pull-to-refresh list and lets the user create a group or
 * leave one. Each refresh asks the server for the group list, resolves those entries into full
 * ChatGroup objects through ChatGroupManager, and falls back to the local database when the server
 * call fails or returns nothing; either path rebuilds the adapter over mGroupList. Creating a
 * group runs through the contact picker, icon generation and upload, the server create call, two
 * local saves and then the chat screen. Leaving a group reads it from the database, finds the
 * current user's member entry and asks the server to remove it. While the screen exists, a local
 * push broadcast starts another refresh.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.DiscussGroupHelper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.SwipeListView;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 讨论组列表
 */
public class ChatGroupActivity extends ActivityBase implements AdapterView.OnItemClickListener, OnRefreshListener {
    public static final int RESULT_REFRESH = 1003;
    // 请求码
    public static final int REQUEST_ADD_GROUP = 1001;
    public static final int REQUEST_SHOW_GROUP = 1002;

    public static final String ACTION_REFRESH = "com.welnoto.ischool.activity.ChatGroupActivity.ACTION_REFRESH";

    public static final String EXTRA_DATA_GID = "GroupID";
    public static final String EXTRA_DATA_NAME = "GroupName";

    @BindView(R.id.chat_group_listView)
    SwipeListView mSLV_DataList;
    @BindView(R.id.chat_group_title)
    TitleView mTitleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Backing list of the current adapter; onItemClick indexes it by row position and exitGroup
     * removes from it, so it must be the same list the adapter was built over. It is null until
     * the first load completes.
     */
    private List<ChatGroup> mGroupList;
    private ChatGroupAdapter mAdapter;
    private boolean exieSuccess = false;

    /**
     * Built together with the activity so the same instance is registered in init and unregistered
     * in onDestroy.
     */
    private UpdateUIReceiver mUpdateUIReceiver = new UpdateUIReceiver(this);

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_chat_group;
    }

    /**
     * Sets up the title bar, list and refresh layout, then starts the first load and subscribes to
     * push updates.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle("讨论组");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("创建");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a selection that holds only the current user, under REQUEST_ADD_GROUP, so
                // onActivityResult can route the picked contacts to createGroup.
                ContactUser.SelectListUser selectListUser = new ContactUser.SelectListUser();

                selectListUser.users = new ArrayList<>();
                selectListUser.users.add(AppService.getInstance().getCurrentUser());
                ContactListActivity.startSelect(ChatGroupActivity.this, selectListUser, REQUEST_ADD_GROUP, 0L);
            }
        });
        mSLV_DataList.setOnItemClickListener(this);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        //禁用上拉
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        // 当刷新时是否禁用内容视图
        mRefreshLayout.setDisableContentWhenLoading(true);
        //自动刷新
        mRefreshLayout.autoRefresh();

        // The receiver reacts only to this action, and each matching broadcast runs autoRefresh,
        // which ends in onRefresh and a full reload.
        IntentFilter filter = new IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateUI");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mUpdateUIReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in init and runs before super so no broadcast is delivered
        // once the activity is being torn down.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mUpdateUIReceiver);
        super.onDestroy();
    }

    /**
     * Forwards push update broadcasts to the activity by starting a refresh on its refresh layout.
     */
    private static class UpdateUIReceiver extends BroadcastReceiver {

        private ChatGroupActivity mActivity;

        public UpdateUIReceiver(ChatGroupActivity activity) {
            WeakReference<ChatGroupActivity> reference = new WeakReference<>(activity);
            if (reference.get() != null) mActivity = reference.get();
            else mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.welnoto.ischool.im.PushEvent.UpdateUI")) {
                mActivity.mRefreshLayout.autoRefresh();
            }
        }
    }

    /**
     * 获取讨论组数据
     */
    private void getChatGroupData() {
        // Server-first load. groupsCallback receives the server reply; a zero result code with a
        // non-empty list is handed to ChatGroupManager, which returns an array of full groups to
        // syncChatGroupCallback. A non-zero code, null or empty data, or an error all go to
        // getChatGroupDataFromDB instead. Both paths end by finishing the refresh.
        final AsyncCallbackWrapper syncChatGroupCallback = new AsyncCallbackWrapper<ChatGroup[]>() {
            @Override
            public void onComplete(ChatGroup[] result) {
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
                // exitGroup later calls remove on mGroupList.
                mGroupList = new ArrayList<>(Arrays.asList(result));
                // A new adapter is made on each load. The swipe width is read from the list so the
                // delete pane the list reveals matches the width each row gives it.
                mAdapter = new ChatGroupAdapter(ChatGroupActivity.this, mGroupList);
                mAdapter.setRightWidth(mSLV_DataList.getRightViewWidth());
                mSLV_DataList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                //结束刷新
                mRefreshLayout.finishRefresh();
                super.onComplete(result);
            }
        };
        final IAsyncCallback groupsCallback = new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {

            @Override
            public void onComplete(ApiDataResult<List<ChatGroup>> result) {
                // For example, resultCode 0 with three entries resolves those three groups through
                // the manager, while resultCode 0 with an empty list shows whatever groups are
                // cached locally.
                if (result.resultCode == 0 && result.data != null && result.data.size() != 0) {
                    ChatGroupManager.safeGetChatGroupsByGidsAndGversAsync(syncChatGroupCallback, result.data);
                } else {
                    getChatGroupDataFromDB();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                getChatGroupDataFromDB();
            }
        };
        AppService.getInstance().getGroupsAsync(groupsCallback);
    }

    /**
     * Fallback load of the groups cached for the current user. The returned list becomes
     * mGroupList directly, with no copy, and finishes the refresh just like the server path.
     */
    public void getChatGroupDataFromDB() {
        AsyncCallbackWrapper callback = new AsyncCallbackWrapper<List<ChatGroup>>() {
            @Override
            public void onComplete(List<ChatGroup> result) {
                mGroupList = result;
                mAdapter = new ChatGroupAdapter(ChatGroupActivity.this, mGroupList);
                mAdapter.setRightWidth(mSLV_DataList.getRightViewWidth());
                mSLV_DataList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                //结束刷新
                mRefreshLayout.finishRefresh();
                super.onComplete(result);
            }
        };
        UserDbService.getCurrentUserInstance().getChatGroupListAsync(callback);
    }

    /**
     * Always builds the dialog but shows it only when canUpdateUI allows; the caller gets the
     * instance either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);

        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_ADD_GROUP is handled. A cancelled pick or a missing intent is ignored, and
        // the picked contacts arrive in the "select_data" extra.
        switch (requestCode) {
            case REQUEST_ADD_GROUP: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null) {
                    ContactUser.SelectListUser selectListUser = (ContactUser.SelectListUser) data.getSerializableExtra("select_data");
                    createGroup(selectListUser);
                }
            }
            break;
        }
    }

    /**
     * Does nothing when the selection is empty. Otherwise it appends the current user, maps every
     * user to a member carrying only its uid, builds the group name from the users, and generates
     * an icon. Whatever happens to the icon, createGroupChatAsync is called once, with an empty
     * icon URI if generation or upload fails. On server success the group is saved locally, then
     * its members, and only after both saves does the list refresh and the chat open.
     */
    private void createGroup(ContactUser.SelectListUser selectListUser) {
        if (selectListUser.users.size() > 0) {
            selectListUser.users.add(AppService.getInstance().getCurrentUser());

            final List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
            for (User u : selectListUser.users) {
                ChatGroup.ChatGroupMember member = new ChatGroup.ChatGroupMember();
                member.uid = u.uid;
                members.add(member);
            }

            final String name = DiscussGroupHelper.generateName(selectListUser.users);
            final AsyncCallbackWrapper createGroupCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
                @Override
                public void onComplete(ApiDataResult<ChatGroup> result) {
                    // A non-zero code or a missing group ends the flow here with a toast, and
                    // nothing is saved locally.
                    if (result.resultCode != 0 || result.data == null) {
                        ToastyUtil.showError("群组创建失败，请稍后再试！");
                        return;
                    }
                    final ChatGroup group = result.data;
                    //保存群组
                    UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void v) {
                            //保存群组成员
                            UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void v) {
                                    // Runs only after both the group and its members are saved.
                                    // The extras chat_type "2", chat_title and chatid match the
                                    // ones onItemClick sends, so a new group opens the same way as
                                    // a tapped row.
                                    mRefreshLayout.autoRefresh();
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("chat_type", "2");
                                    params.put("chat_title", group.name);
                                    params.put("chatid", String.valueOf(group.gid));
                                    IntentUtil.newIntent(ChatGroupActivity.this, ChatActivity.class, params, 0, true);
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    super.onError(errorInfo);
                                    ToastyUtil.showError("群组创建失败");
                                }
                            }, group.members.toArray(new ChatGroup.ChatGroupMember[group.members.size()]));
                        }
                    }, group);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    ToastyUtil.showError("群组创建失败，请稍后再试！");
                }
            };

            IAsyncCallback<File> iconCallback = new IAsyncCallback<File>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    // Icon generation failed, so the group is created with an empty icon URI.
                    AppService.getInstance().createGroupChatAsync(name, "", members, createGroupCallback);
                }

                @Override
                public void onComplete(final File icon) {
                    AppService.getInstance().uploadGroupChatIconAsync(icon, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                        @Override
                        public void onComplete(ApiDataResult<UploadAttachResult> result) {
                            // The generated icon is a temporary file and is deleted whether the
                            // upload succeeds or fails.
                            if (icon.exists()) {
                                icon.delete();
                            }
                            // If the upload reply carries no data, an empty string is passed to
                            // AttachHelper instead of a URL.
                            String iconUri = AttachHelper.getAttachUri(result.data != null ? result.data.url : "");
                            AppService.getInstance().createGroupChatAsync(name, iconUri, members, createGroupCallback);
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            if (icon.exists()) {
                                icon.delete();
                            }
                            AppService.getInstance().createGroupChatAsync(name, "", members, createGroupCallback);
                        }
                    });
                }
            };
            DiscussGroupHelper.generateIconAsync(selectListUser.users, iconCallback);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getChatGroupData();
    }

    /**
     * Row adapter for the swipe list. Each row has a left content pane and a right delete pane
     * whose width comes from setRightWidth.
     */
    private class ChatGroupAdapter extends BaseAdapter {
        public final String TAG = this.getClass().getSimpleName();

        private Context mContext;
        private LayoutInflater mInflater;
        private List<ChatGroup> mDataList;
        /**
         * Holder of the row being bound; it is only meaningful inside the current getView call.
         */
        private ViewHolder mViewHolder;

        /**
         * Stays zero until setRightWidth is called, which gives the delete pane zero width.
         */
        private int mRightWidth = 0;

        public ChatGroupAdapter(Context context, List<ChatGroup> list) {
            mContext = context;
            mDataList = list;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setRightWidth(int rightWidth) {
            mRightWidth = rightWidth;
        }

        @Override
        public int getCount() {
            if (mDataList != null)
                return mDataList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns null for an index at or past the end instead of throwing.
            if (mDataList != null && mDataList.size() > i)
                return mDataList.get(i);
            else
                return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated only when there is no recycled view; otherwise its holder is
            // taken back from the tag.
            if (view == null) {
                mViewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.view_discussion_group_listitem, null);

                mViewHolder.mItemLeft = (RelativeLayout) view.findViewById(R.id.item_left);
                mViewHolder.mItemRight = (RelativeLayout) view.findViewById(R.id.item_right);
                mViewHolder.mIv_HeadView = (ImageView) view.findViewById(R.id.mIv_HeadView);
                mViewHolder.mTv_GroupName = (TextView) view.findViewById(R.id.mTv_GroupName);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            final ChatGroup group = mDataList.get(i);
            // The pane width and click listener are reapplied on every bind because rows are
            // recycled. Each bind creates a new listener tied to this position's group, so a tap
            // always leaves the group the row shows now.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(mRightWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            mViewHolder.mItemRight.setLayoutParams(lp1);
            mViewHolder.mItemRight.setOnClickListener(new OnDeletelistenter(group));

            // Image and name are set only when the group, its image and its name are all non-null.
            if (group != null && group.image != null && group.name != null) {
                GlideUtil.setMiddleImage(group.image, mViewHolder.mIv_HeadView);
                mViewHolder.mTv_GroupName.setText(group.name);
            }
            return view;
        }

        public class ViewHolder {
            public RelativeLayout mItemLeft;
            public RelativeLayout mItemRight;
            public ImageView mIv_HeadView;
            public TextView mTv_GroupName;
        }

        /**
         * 删除监听事件
         */
        class OnDeletelistenter implements View.OnClickListener {

            private ChatGroup mGroup;

            public OnDeletelistenter(ChatGroup group) {
                this.mGroup = group;
            }

            @Override
            public void onClick(View v) {
                // A tap on the delete pane leaves this row's group.
                exitGroup(mGroup.gid, mGroup);
            }
        }
    }

    //退出群组
    private void exitGroup(final long gid, final ChatGroup chatGroup) {

        // Leaves a group in three steps. It reads the group from the local database by gid, finds
        // the member entry whose uid matches the current user, and asks the server to remove only
        // that member. On result code 0 it deletes the local group and its messages, drops the row
        // and closes the swiped pane. If the group is not found locally or the user is not among
        // its members, no server call is made.
        final AsyncCallbackWrapper deleteGroupCallback = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
            }
        };
        final AsyncCallbackWrapper removeMemberCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> result) {
                mSLV_DataList.hiddenRight();
                if (result.resultCode == 0) {
                    UserDbService.getCurrentUserInstance().deleteChatGroupAndMsgByGidAsync(gid, deleteGroupCallback);
                    // Removes the exact ChatGroup instance the row was bound to, then redraws the
                    // list.
                    mGroupList.remove(chatGroup);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Any non-zero result keeps the group and shows a toast saying class groups
                    // cannot be left.
                    ToastyUtil.showError("退群失败，不能退出班群！");
                }
            }
        };
        AsyncCallbackWrapper fetchCallback = new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup result) {
                if (result != null) {
                    ChatGroup.ChatGroupMember member = null;
                    for (ChatGroup.ChatGroupMember m : result.members) {
                        if (m.uid == AppService.getInstance().getCurrentUser().uid) {
                            member = m;
                            break;
                        }
                    }
                    if (member != null) {
                        List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
                        members.add(member);
                        AppService.getInstance().groupChatRemoveMemberAsync(gid, members, removeMemberCallback);
                    }
                }
            }
        };
        UserDbService.getCurrentUserInstance().getChatGroupByGidAsync(gid, fetchCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The click position indexes mGroupList directly, and its extras mirror the ones
        // createGroup sends. Request code 0 is not handled in onActivityResult.
        Long gid = mGroupList.get(position).gid;
        String name = mGroupList.get(position).name;

        Intent intent = new Intent(App.getAppContext(), ChatActivity.class);
        intent.putExtra("chatid", "" + gid);
        intent.putExtra("chat_title", name);
        intent.putExtra("chat_type", "2");
        startActivityForResult(intent, 0);
    }
}

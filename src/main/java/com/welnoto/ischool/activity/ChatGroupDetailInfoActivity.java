/*
 * Shows a chat group's details: its name, a grid of member avatars ending in an add tile, and
 * buttons to open the chat or leave the group. init reads the group id and name from the launching
 * intent, then loads the group and, from its member uids, the users in two chained async calls;
 * mGroup stays null until the first call returns. Adding members and renaming both come back
 * through onActivityResult and end in updateGroup, which reloads group and users and hands the new
 * name back to the caller. Leaving removes the current user remotely, deletes local data and
 * finishes with an exit flag. shouldRefresh records any change so onDestroy can broadcast a UI
 * refresh.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.NoScrollingGridView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupDetailInfoActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Result extra set to true only after the server removal succeeded and the local group and
     * messages were deleted.
     */
    public static final String EXTRA_DATA_EXIT = "ExitGroup"; //退出群组
    /**
     * Result extra carrying the group name as reloaded by updateGroup.
     */
    public static final String EXTRA_DATA_GROUP_NAME = "GroupName";

    /**
     * Request codes that tell onActivityResult which child screen is answering.
     */
    private static final int REQUEST_ADD_MEMBER = 1001;
    private static final int REQUEST_EDIT_NAME = 1002;

    @BindView(R.id.mTitleBar)
    TitleView mMTitleBar;
    @BindView(R.id.mView_GroupName)
    RelativeLayout mView_GroupName;
    @BindView(R.id.group_name)
    TextView mTvGroupName;
    @BindView(R.id.mGV_DataList)
    NoScrollingGridView mGV_DataList;
    @BindView(R.id.mBtn_Start_Chat)
    Button mBtn_StartChat;
    @BindView(R.id.mBtn_ExitAndDelete)
    Button mBtn_ExitAndDelete;

    /**
     * After loading, the last entry is a placeholder User whose userName is "AddButton", drawn as
     * the add tile. The adapter holds this same list instance, so its insert and remove calls
     * change this list too.
     */
    private List<User> mDataList = new ArrayList<>();
    private ChatGroupDetailInfoAdapter mAdapter;

    /**
     * Null until the first group load completes; the name-row click and exitGroup return early
     * while it is null.
     */
    private ChatGroup mGroup;
    private long mGID;
    private String mGroupName;

    /**
     * Set by every successful change (rename, member add, exit) and read only in onDestroy.
     */
    boolean shouldRefresh = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_discussion_group_detail_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The GroupID extra arrives as a string; Long.valueOf throws NumberFormatException if it
        // is missing or not numeric.
        mGID = Long.valueOf(getIntent().getStringExtra("GroupID"));
        mGroupName = getIntent().getStringExtra("GroupName");

        bindViews();
        setTitle();
        setListenter();
        // Called last so the title, name text and listeners are in place before any async result
        // arrives.
        initData();
    }

    private void setTitle() {
        mMTitleBar.setLeftButtonAsFinish(this);
        mMTitleBar.setTitle(R.string.discussion_group_detail_info_activity_title);
    }

    private void bindViews() {
        // The name row stays unclickable; setListenter later attaches a listener, which makes the
        // view clickable again, so tapping the name before the group loads finds mGroup still
        // null and does nothing.
        mView_GroupName.setClickable(false);
        // 群名称设置
        mTvGroupName.setText(mGroupName == null ? "" : mGroupName);
    }

    private void setListenter() {
        // 监听聊天按钮
        mBtn_StartChat.setOnClickListener(this);
        //解散&退出
        mBtn_ExitAndDelete.setOnClickListener(this);
        //群名称
        mView_GroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroup == null) {
                    return;
                }
                Intent intent = new Intent(ChatGroupDetailInfoActivity.this, EditGroupNameActivity.class);
                intent.putExtra("GroupName", mGroup.name);
                intent.putExtra("GroupId", mGroup.gid);
                // The edited group comes back in the REQUEST_EDIT_NAME branch of onActivityResult.
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }
        });
    }

    /**
     * The users callback reads mGroup.members for nicknames, which works because it is only
     * started from the group callback after mGroup is assigned. A null group or null user array
     * leaves the grid empty.
     */
    private void initData() {
        AsyncCallbackWrapper<User[]> getUsersCallback = new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                if (users != null) {
                    mDataList = new ArrayList<>(Arrays.asList(users));
                    // Passing true makes the constructor append the add tile after the real
                    // members.
                    mAdapter = new ChatGroupDetailInfoAdapter(ChatGroupDetailInfoActivity.this, mDataList, mGroup.members, true);
                    mAdapter.notifyDataSetChanged();
                    mGV_DataList.setAdapter(mAdapter);
                }
            }
        };

        AsyncCallbackWrapper<ChatGroup> getGroupCallback = new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup chatGroup) {
                if (chatGroup != null) {
                    mGroup = chatGroup;

                    List<Long> uids = new ArrayList<>();
                    for (ChatGroup.ChatGroupMember member : chatGroup.members) {
                        uids.add(member.uid);
                    }

                    UserManager.safeGetUsersByUidsAsync(getUsersCallback, uids);
                }
            }
        };

        ChatGroupManager.safeGetChatGroupByGidAsync(mGID, getGroupCallback);
    }

    /**
     * The dialog is always built and returned, but shown only when canUpdateUI reports the UI can
     * still be updated.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener l, List<String> names, String title) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, l, names, title);
        if (canUpdateUI()) {
            dialog.show();
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtn_Start_Chat:
                Map<String, String> datas = new HashMap<>();
                datas.put("chat_type", "2");
                datas.put("chat_title", mGroupName);
                datas.put("chatid", mGID + "");

                // Opens the chat with the group id and the name as currently held, then closes
                // this screen.
                IntentUtil.newIntent(this, ChatActivity.class, datas, 0, true);
                finish();
                break;
            case R.id.mBtn_ExitAndDelete:
                List<String> menus_delete = new ArrayList<>();
                // The menu has one item, so position 0 is the only choice and it leads straight to
                // exitGroup.
                menus_delete.add(ResourceHelper.getString(R.string.affirm));

                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                exitGroup();
                                break;
                        }
                    }
                }, menus_delete, getString(R.string.discussion_group_detail_info_activity_delete_and_exit_dialog));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ADD_MEMBER:
                // Tapping the add tile removed it from the list before opening the picker, so a
                // cancelled pick puts it back.
                if (resultCode != RESULT_OK) {
                    if (mAdapter != null) {
                        mAdapter.insertAddButton();
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }

                // On RESULT_OK the picker is expected to return a SelectListUser under
                // "select_data"; data is not null-checked here.
                ContactUser.SelectListUser users = (ContactUser.SelectListUser) data.getSerializableExtra("select_data");
                addGroupMembers(users);
                break;
            case REQUEST_EDIT_NAME:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // The edit screen returns the group so updateGroup can refetch it by its gid and
                // version.
                ChatGroup group = (ChatGroup) data.getSerializableExtra("Group");
                updateGroup(group);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Refetches the group by gid and version, then its users, and refreshes the title, the
     * recent-contact entry and the result intent. It reuses mAdapter, so it must run after
     * initData has built the adapter.
     */
    private void updateGroup(final ChatGroup group) {
        AsyncCallbackWrapper<User[]> getUsersCallback = new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                if (users != null) {
                    shouldRefresh = true;
                    mDataList = new ArrayList<>(Arrays.asList(users));
                    // setData builds nicknames from mGroup.members, which the group callback
                    // assigned before starting this users fetch.
                    mAdapter.setData(mDataList, mGroup.members);
                    // setData swapped in a list without the add tile, so it is appended again
                    // here.
                    mAdapter.insertAddButton();
                    mAdapter.notifyDataSetChanged();
                    mGV_DataList.setAdapter(mAdapter);
                }
            }
        };

        AsyncCallbackWrapper<ChatGroup> getGroupCallback = new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup chatGroup) {
                if (chatGroup != null) {
                    shouldRefresh = true;
                    mGroup = chatGroup;

                    //刷新用户列表
                    List<Long> uids = new ArrayList<>();
                    for (ChatGroup.ChatGroupMember member : chatGroup.members) {
                        uids.add(member.uid);
                    }
                    UserManager.safeGetUsersByUidsAsync(getUsersCallback, uids);

                    //更新群名称
                    mGroupName = chatGroup.name;
                    mTvGroupName.setText(mGroupName == null ? "" : mGroupName);

                    //更新最近联系人
                    AsyncCallbackWrapper<Void> emptyCallback = new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void aVoid) {
                            BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(new Intent("com.welnoto.ischool.im.PushEvent.UpdateUI"));
                        }
                    };
                    // Updates the stored recent-contact entry for this group with the new name and
                    // image; when that finishes, an UpdateUI broadcast tells other screens to
                    // redraw.
                    UserDbService.getCurrentUserInstance().updateRecentContactNameIcon(2, chatGroup.gid, chatGroup.name, chatGroup.image, emptyCallback);

                    //设置返回结果
                    Intent resultData = new Intent();
                    resultData.putExtra(EXTRA_DATA_GROUP_NAME, mGroupName);
                    // Only the result is set; the caller gets the new name whenever this screen
                    // later finishes.
                    setResult(RESULT_OK, resultData);
                }
            }
        };

        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(getGroupCallback, group.gid, group.version);
    }

    /**
     * Finds the current user's own member record by uid; if none is found nothing happens. The
     * server removal comes first, and only a resultCode of 0 leads to deleting the local group and
     * messages, after which the screen finishes.
     */
    private void exitGroup() {
        if (mGroup == null) {
            return;
        }

        //获取自己的成员信息
        ChatGroup.ChatGroupMember currentMember = null;
        for (ChatGroup.ChatGroupMember member : mGroup.members) {
            if (member.uid == AppService.getInstance().getCurrentUser().uid) {
                currentMember = member;
                break;
            }
        }

        if (currentMember != null) {
            List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
            members.add(currentMember);

            //删除群组&消息
            AsyncCallbackWrapper<Void> deleteGroupCallback = new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    shouldRefresh = true;
                    // Runs after the local messages are gone, so the recalculated unread count no
                    // longer includes this group.
                    RecentMessageActivity.updateMessageNewCount();

                    Intent resultData = new Intent();
                    resultData.putExtra(EXTRA_DATA_EXIT, true);
                    setResult(RESULT_OK, resultData);

                    finish();
                }
            };

            AsyncCallbackWrapper<ApiDataResult<ChatGroup>> removeMemberCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
                @Override
                public void onComplete(ApiDataResult<ChatGroup> chatGroupApiDataResult) {
                    // Any non-zero code shows the server message and leaves the group and this
                    // screen untouched.
                    if (chatGroupApiDataResult.resultCode == 0) {
                        UserDbService.getCurrentUserInstance().deleteChatGroupAndMsgByGidAsync(mGID, deleteGroupCallback);
                    } else {
                        Toast.makeText(ChatGroupDetailInfoActivity.this, chatGroupApiDataResult.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            AppService.getInstance().groupChatRemoveMemberAsync(mGID, members, removeMemberCallback);
        }
    }

    /**
     * Sends only uids for the picked users; with an empty selection no request is made.
     */
    private void addGroupMembers(ContactUser.SelectListUser users) {
        if (users.users.size() > 0) {
            List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
            for (User user : users.users) {
                //只设置联系人的uid
                ChatGroup.ChatGroupMember member = new ChatGroup.ChatGroupMember();
                member.uid = user.uid;
                members.add(member);
            }

            AsyncCallbackWrapper<ApiDataResult<ChatGroup>> addMemberCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
                @Override
                public void onComplete(ApiDataResult<ChatGroup> chatGroupApiDataResult) {
                    if (chatGroupApiDataResult.resultCode == 0 && chatGroupApiDataResult.data != null) {
                        shouldRefresh = true;
                        // The returned group supplies the gid and version that updateGroup uses to
                        // refetch full data.
                        updateGroup(chatGroupApiDataResult.data);
                    } else {
                        Toast.makeText(ChatGroupDetailInfoActivity.this, chatGroupApiDataResult.resultMsg, Toast.LENGTH_SHORT).show();
                        // Restores the add tile that was removed when the picker opened.
                        mAdapter.insertAddButton();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
            AppService.getInstance().groupChatAddMemberAsync(mGID, members, addMemberCallback);
        }
    }

    @Override
    protected void onDestroy() {
        if (shouldRefresh) {
            BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(new Intent("com.welnoto.ischool.im.PushEvent.UpdateUI"));
        }

        super.onDestroy();
    }

    /**
     * Grid adapter over users; the shown name is the group nickname looked up by uid, and the
     * "AddButton" placeholder is drawn as an add tile that opens the contact picker.
     */
    private class ChatGroupDetailInfoAdapter extends BaseAdapter {

        private List<User> mDataList;
        /**
         * Maps uid to group nickname; if a uid appears twice in members, the later nickname wins.
         */
        private Map<Long, String> mNameMap;
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Reassigned on every getView call, so it only refers to the row currently being bound.
         */
        private ViewHolder mViewHolder;

        public ChatGroupDetailInfoAdapter(Context context, List<User> dataList, List<ChatGroup.ChatGroupMember> members, Boolean isAddButton) {
            this.mContext = context;
            this.mDataList = dataList;
            this.mNameMap = new HashMap<>();

            for (ChatGroup.ChatGroupMember member : members) {
                mNameMap.put(member.uid, member.nickname);
            }

            this.mInflater = LayoutInflater.from(context);

            if (isAddButton) {
                insertAddButton();
            }
        }

        /**
         * Replaces the list and nickname map without adding the tile; callers append it and notify
         * themselves.
         */
        public void setData(List<User> dataList, List<ChatGroup.ChatGroupMember> members) {
            this.mDataList = dataList;
            this.mNameMap = new HashMap<>();
            for (ChatGroup.ChatGroupMember member : members) {
                mNameMap.put(member.uid, member.nickname);
            }
        }

        @Override
        public int getCount() {
            if (mDataList != null) {
                return mDataList.size();
            }

            return 0;
        }

        @Override

        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            if (mDataList != null && mDataList.size() > position) {
                return mDataList.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_discussion_group_detail_info_listitem, null);

                mViewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.mRL_Item);
                mViewHolder.ivHead = (ImageView) convertView.findViewById(R.id.mIv_HeadView);
                mViewHolder.tvName = (TextView) convertView.findViewById(R.id.mTv_Name);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            if (mDataList != null && mDataList.size() > 0) {
                final User user = mDataList.get(position);
                if (user != null) {
                    // Rows are told apart by userName, called directly, so every entry needs a
                    // non-null userName here.
                    if (user.userName.equals("AddButton")) {
                        mViewHolder.tvName.setText("");
                        Glide.with(ChatGroupDetailInfoActivity.this)
                                .load(R.mipmap.addren)
                                .into(mViewHolder.ivHead);
                        // Shared touch listener darkens the avatar while pressed; the click
                        // listener below still fires.
                        mViewHolder.ivHead.setOnTouchListener(onTouchListener);
                        mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ContactUser.SelectListUser selectUsers = new ContactUser.SelectListUser();
                                // The tile is removed first so the preselected list holds only
                                // real members; onActivityResult or the add failure path put it
                                // back.
                                removeAddButton();
                                selectUsers.users = mDataList;

                                ContactListActivity.startSelect(ChatGroupDetailInfoActivity.this, selectUsers, REQUEST_ADD_MEMBER, 0L);
                            }
                        });
                    } else {
                        // A uid with no entry in the member map shows a null name.
                        mViewHolder.tvName.setText(mNameMap.get(user.uid));
                        Glide.with(ChatGroupDetailInfoActivity.this)
                                .load(user.icon)
                                .into(mViewHolder.ivHead);
                        mViewHolder.ivHead.setOnTouchListener(onTouchListener);
                        mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ChatGroupDetailInfoActivity.this, MyHomePageActivity.class);
                                intent.putExtra("EXTRA_DATA_UID", user.uid);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            return convertView;
        }

        public void insertAddButton() {
            insertAddButton(null);
        }

        /**
         * A null position appends to the end; otherwise the tile goes in at that index.
         */
        public void insertAddButton(Integer position) {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }

            User user = new User();
            user.userName = "AddButton";

            if (position == null) {
                mDataList.add(user);
            } else {
                mDataList.add(position, user);
            }
        }

        public void removeAddButton() {
            if (mDataList != null) {

                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i) != null) {
                        if (mDataList.get(i).userName != null) {
                            // Matches by userName; entries with a null User or null userName are
                            // skipped.
                            if (mDataList.get(i).userName.equals("AddButton")) {
                                mDataList.remove(i);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returning false leaves the event unconsumed, so the view's click handling still runs.
         */
        public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // -60 shifts red, green and blue down while the finger is down; UP and
                        // CANCEL reset the offset to 0.
                        changeLight((ImageView) view, -60);
                        break;
                    case MotionEvent.ACTION_UP:
                        changeLight((ImageView) view, 0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        changeLight((ImageView) view, 0);
                        break;
                }
                return false;
            }
        };

        private void changeLight(ImageView imageView, int brightness) {
            ColorMatrix cMatrix = new ColorMatrix();
            // Keeps each colour channel and adds brightness to red, green and blue; alpha is
            // unchanged. For example a channel value of 200 with -60 becomes 140.
            cMatrix.set(new float[]{1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0});
            imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }
    }

    public class ViewHolder {
        public RelativeLayout rlItem;
        public ImageView ivHead;
        public TextView tvName;
        public Boolean isAddButton;
    }
}

/*
 * Shows a searchable, letter-indexed list of contacts or of a class's students, and in select mode
 * returns the chosen people to the caller. beforeInit reads the launch extras and starts one async
 * load: the user database for contacts, or the class child-info service for students. The load's
 * callback builds mContactUsers, fills the side-bar letters and hands the list to a Populate task.
 * Populate sorts it by initial and copies it into mSortUsers, the list the adapter displays.
 * Search text repeats that last step with a filtered list, and mSelectedUsers is shared with the
 * adapter to track ticks until the title-bar button returns them.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;

import com.nanchen.wavesidebar.FirstLetterUtil;
import com.nanchen.wavesidebar.SearchEditText;
import com.nanchen.wavesidebar.Trans2PinYinUtil;
import com.nanchen.wavesidebar.WaveSideBarView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ContactsAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.ChildList;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.PinnedHeaderDecoration;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactListActivity extends ActivityBase implements SearchEditText.OnSearchClickListener, View.OnClickListener {

    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_GID = "gid";

    //是否显示选择人的操作
    public final static String EXTRA_SHOW_SELECT = "select";

    //显示学生信息
    public final static String EXTRA_IS_CHILD = "child";

    //学生ID
    public final static String EXTRA_SELECT_CHILD = "select_child";

    public final static int RESULT_CODE = 100;

    public final static String RESULT_CHILD_DATA = "child_data";
    public final static String RESULT_CHILD_MAP = "map";


    //选中联系人的数据
    public final static String EXTRA_SELECT_DATA = "select_data";

    @BindView(R.id.contact_list_title)
    TitleView mTitleView;
    @BindView(R.id.contact_list_search)
    SearchEditText mEditSearch;
    @BindView(R.id.contact_list_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.contact_list_sideBar)
    WaveSideBarView mWaveSideBarView;

    private ContactsAdapter mAdapter;
    private List<ContactUser> mContactUsers;
    private List<ContactUser> mSortUsers;
    private String title;
    private long mGroupId; // 为零则是获取全部
    private boolean showSelect; // 是否显示选中操作
    private LongSparseArray<User> mSelectedUsers;
    private LoginUser mLoginUser;
    private Intent mIntent;
    private int preSelectSize; // 已经选中的人数
    private boolean isChild;

    private List<Long> mSelectChildIds;

    /**
     * Opens the list for browsing only; with select mode off, tapping a row opens that user's
     * detail screen.
     */
    public static void start(Activity activity, String title, long groupId) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra(ContactListActivity.EXTRA_TITLE, title);
        intent.putExtra(ContactListActivity.EXTRA_GID, groupId);
        intent.putExtra(ContactListActivity.EXTRA_SHOW_SELECT, false);
        activity.startActivity(intent);
    }

    /**
     * Opens the list in student-select mode for a result; the previously chosen ids go in only
     * when the list is non-empty, so an empty or null list leaves the extra absent.
     */
    public static void startSelectChild(Activity activity, String title, int requestCode, long groupId, List<Long> chileds) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra(EXTRA_SHOW_SELECT, true);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IS_CHILD, true);
        intent.putExtra(ContactListActivity.EXTRA_GID, groupId);
        if (chileds != null && chileds.size() != 0) {
            intent.putExtra(EXTRA_SELECT_CHILD, (Serializable) chileds);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens contact-select mode for a result with a fixed title; selectData holds people already
     * in the group, who are counted and hidden from the list.
     */
    public static void startSelect(Activity activity, ContactUser.SelectListUser selectData, int requestCode, long groupId) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra(ContactListActivity.EXTRA_SHOW_SELECT, true);
        intent.putExtra(ContactListActivity.EXTRA_GID, groupId);
        intent.putExtra(ContactListActivity.EXTRA_TITLE, "联系人");
        intent.putExtra(ContactListActivity.EXTRA_SELECT_DATA, selectData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_contact_list;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        mSortUsers = new ArrayList<>();
        mSelectedUsers = new LongSparseArray<>();
        mContactUsers = new ArrayList<>();
        mLoginUser = AppService.getInstance().getCurrentUser();
        mIntent = getIntent();
        if (mIntent != null) {
            title = mIntent.getStringExtra(ContactListActivity.EXTRA_TITLE);
            mGroupId = mIntent.getLongExtra(ContactListActivity.EXTRA_GID, 0);
            showSelect = mIntent.getBooleanExtra(EXTRA_SHOW_SELECT, false);
            isChild = mIntent.getBooleanExtra(EXTRA_IS_CHILD, false);
        }
        showLoading(this);
        if (isChild) {
            mSelectChildIds = (List<Long>) mIntent.getSerializableExtra(EXTRA_SELECT_CHILD);
            loadData();
        } else {
            getContactData();
            getSelectData();
        }
    }

    /**
     * Fetches the class's children for mGroupId and wraps each one with the first letter of its
     * name. On a failed or non-zero result the list stays empty, but loading still stops and an
     * empty populate still runs.
     */
    private void loadData() {

        AppService.getInstance().getClassChildInfoListAsync(mGroupId, new IAsyncCallback<ApiDataResult<ChildList>>() {

            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showInfo("获取数据失败：" + info.error.getMessage());
                ContactListActivity.this.stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<ChildList> result) {
                if (result == null || result.data == null || result.data.childs == null || result.resultCode != 0) {

                } else {
                    Set<String> mSets = new HashSet<>();
                    for (int i = 0; i < result.data.childs.size(); i++) {
                        ContactUser contactUser = new ContactUser();
                        contactUser.user = result.data.childs.get(i);
                        contactUser.username_initial = FirstLetterUtil.getFirstLetter(result.data.childs.get(i).userName);
                        mContactUsers.add(contactUser);
                        mSets.add(contactUser.username_initial);
                    }
                    initWaveSideBarViewLetter(mSets);
                }
                ContactListActivity.this.stopLoading();
                CachedThreadPool.getInstance().execute(new Populate(ContactListActivity.this), mContactUsers);
            }
        });
    }


    /**
     * Sorts the distinct initials and makes sure "#" leads the index. For example {"B","A"} sorts
     * to [A, B] and becomes [#, A, B]; since "#" sorts before letters, a set that already holds it
     * gets no second copy.
     */
    private void initWaveSideBarViewLetter(Set<String> sets) {

        if (sets != null && sets.size() > 0) {
            List<String> letterStrs = new ArrayList<>();
            if (sets.size() > 0) {
                for (String str : sets) {
                    letterStrs.add(str);
                }
                Collections.sort(letterStrs);

                if (letterStrs.get(0).equalsIgnoreCase("#")) {
                    mWaveSideBarView.setIndexItems(letterStrs.toArray(new String[0]));
                } else {
                    letterStrs.add(0, "#");
                    mWaveSideBarView.setIndexItems(letterStrs.toArray(new String[0]));
                }
            }
        } else if (sets.size() == 0) {
            mWaveSideBarView.setIndexItems("");
        }
    }


    /**
     * Pre-selected users are taken only when mGroupId is 0; null entries are skipped and the uid
     * is the key, so duplicates collapse. preSelectSize keeps this count after the map is cleared,
     * for the minimum check in onClick.
     */
    private void getSelectData() {
        if (showSelect) {
            ContactUser.SelectListUser selectUsers = (ContactUser.SelectListUser) mIntent.getSerializableExtra(EXTRA_SELECT_DATA);

            if (selectUsers != null && selectUsers.users != null && mGroupId == 0) {
                for (User user : selectUsers.users) {
                    if (user == null) {
                        continue;
                    }
                    mSelectedUsers.put(user.uid, user);
                }
            }
            preSelectSize = mSelectedUsers.size();
        }
    }

    // 获取联系人
    private void getContactData() {
        // Zero loads every activated user; any other id loads that group's members.
        if (mGroupId == 0) {
            UserDbService.getCurrentUserInstance().getUserListByUserActivatedAsync(true, callback);
        } else {
            UserDbService.getCurrentUserInstance().getUserListByGroupIdAsync(mGroupId, callback);
        }
    }

    /**
     * Turns the loaded users into list rows, skipping any with an empty name, any uid already in
     * mSelectedUsers and the logged-in user (uid 0 when no one is logged in). It then empties the
     * selection so only new picks count, and starts sorting.
     */
    private AsyncCallbackWrapper<List<User>> callback = new AsyncCallbackWrapper<List<User>>() {
        @Override
        public void onComplete(List<User> result) {
            for (User user : result) {
                String userName = user.userName;
                // Inside a group, the member's group nickname replaces the name for display and
                // indexing, and it is written back onto the User object as well.
                if (mGroupId != 0) {
                    Group group = User.getGroup(user.groupsIdentity, mGroupId);
                    if (group != null) {
                        userName = group.nickName; //备注名
                        user.userName = group.nickName;
                    }
                }
                long loginUid = 0;
                if (mLoginUser != null) {
                    loginUid = mLoginUser.uid;
                }
                if (!TextUtils.isEmpty(userName) && mSelectedUsers.indexOfKey(user.uid) < 0 && user.uid != loginUid) {
                    ContactUser u = new ContactUser();
                    u.user = user;
                    u.username_initial = FirstLetterUtil.getFirstLetter(userName);
                    mContactUsers.add(u);
                }
            }
            mSelectedUsers.clear();
            ContactListActivity.this.stopLoading();
            CachedThreadPool.getInstance().execute(new Populate(ContactListActivity.this), mContactUsers);

            Set<String> mSets = new HashSet<>();
            if (mContactUsers != null && mContactUsers.size() > 0) {
                for (int i = 0; i < mContactUsers.size(); i++) {
                    mSets.add(mContactUsers.get(i).username_initial);
                }
                initWaveSideBarViewLetter(mSets);
            }

        }
    };

    /**
     * Wires the views once they are bound; the confirm button is always created but only visible
     * in select mode.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle(title);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("确定");
        mTitleView.setRightButtonOnClickListener(this);
        if (showSelect) {
            mTitleView.setRightButtonTextVisibility(View.VISIBLE);
        } else {
            mTitleView.setRightButtonTextVisibility(View.INVISIBLE);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();
        // The creator returns true for every position, so each item of view type 1 gets a pinned
        // header.
        decoration.registerTypePinnedHeader(1, new PinnedHeaderDecoration.PinnedHeaderCreator() {
            @Override
            public boolean create(RecyclerView parent, int adapterPosition) {
                return true;
            }
        });
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new ContactsAdapter(this, mSortUsers, showSelect, mSelectedUsers) {
            @Override
            public void onSelectClick(User user, int position) {
                // In select mode a tap toggles the uid in the shared map and redraws just that
                // row.
                if (showSelect) {
                    if (mSelectedUsers.get(user.uid) != null) {
                        mSelectedUsers.remove(user.uid);
                    } else {
                        mSelectedUsers.put(user.uid, user);
                    }
                    mAdapter.notifyItemChanged(position);
                } else {
                    Intent intent = new Intent(ContactListActivity.this, UserDetailActivity.class);
                    intent.putExtra("EXTRA_DATA", user);
                    intent.putExtra("EXTRA_DATA_ID", user.uid);
                    startActivity(intent);
                }
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mWaveSideBarView.setOnSelectIndexItemListener(new WaveSideBarView.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scrolls to the first row whose initial matches the tapped letter exactly. It
                // uses the position in mContactUsers, which Populate sorted in place when it last
                // received that list.
                for (int i = 0; i < mContactUsers.size(); i++) {
                    if (mContactUsers.get(i).username_initial.equals(index)) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
        mEditSearch.setOnSearchClickListener(this);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps rows whose name or pinyin contains the typed text; empty text matches
                // every row, which restores the full list. The filtered list is a new list, so
                // mContactUsers itself is left unchanged.
                List<ContactUser> searchList = new ArrayList<>();
                for (ContactUser user : mContactUsers) {
                    String pin = Trans2PinYinUtil.trans2PinYin(user.user.userName);
                    if (user.user.userName.contains(s.toString()) || pin.contains(s.toString())) {
                        searchList.add(user);
                    }
                }
                CachedThreadPool.getInstance().execute(new Populate(ContactListActivity.this), searchList);
            }
        });
    }

    @Override
    public void onSearchClick(View view, String text) {

    }

    @Override
    public void onClick(View v) {
        // With no rows to pick from, or nothing picked, an error toast is shown and the screen
        // stays open.
        if (mContactUsers == null || mContactUsers.size() == 0) {
            if (isChild) {
                ToastyUtil.showError("无联系人，无法发送通知！");
            } else {
                ToastyUtil.showError("无联系人，无法创建讨论组！");
            }
            return;
        } else {

            if (mSelectedUsers.size() == 0) {
                if (isChild) {
                    ToastyUtil.showError("请选择学生");
                } else {
                    ToastyUtil.showError("未添加新人，请至少选择一人！");
                }
                return;
            }

            if (isChild) {

                Intent intent = new Intent();

                // Joins the picked names with "、" and then drops the last separator, e.g. two
                // picks give "A、B". Ids and names come back under RESULT_CODE rather than
                // RESULT_OK.
                StringBuilder builder = new StringBuilder();
                List<Long> childId = new ArrayList<>();
                for (int i = 0; i < mSelectedUsers.size(); i++) {
                    childId.add(mSelectedUsers.valueAt(i).uid);
                    builder.append(mSelectedUsers.valueAt(i).userName + "、");
                }
                builder.deleteCharAt(builder.length() - 1);
                Bundle bundle = new Bundle();
                intent.putExtra(RESULT_CHILD_DATA, builder.toString());
                bundle.putSerializable(RESULT_CHILD_MAP, (Serializable) childId);
                intent.putExtras(bundle);
                setResult(RESULT_CODE, intent);
                finish();
            } else {

                // Existing members plus new picks must exceed 2: one existing member plus one
                // pick, a total of 2, is rejected, while 1 plus 2 passes.
                if (preSelectSize + mSelectedUsers.size() <= 2) {
                    ToastyUtil.showError("至少选择2个人!");
                    return;
                }
                List<User> users = new ArrayList<>();
                ContactUser.SelectListUser selectUserMaps = new ContactUser.SelectListUser();
                for (int i = 0; i < mSelectedUsers.size(); i++) {
                    users.add(mSelectedUsers.valueAt(i));
                }
                selectUserMaps.users = users;
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SELECT_DATA, selectUserMaps);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }

    }

    /**
     * Sorts a contact list off the main thread and then swaps it into the adapter's list on the
     * main thread. The activity is held weakly, so a closed screen makes both steps do nothing.
     * Each run uses a new task, so mSorted starts empty.
     */
    private static class Populate extends AsyncTask<List<ContactUser>, Void, Void> {

        private WeakReference<ContactListActivity> mWeakReference;
        private final List<ContactUser> mSorted = new ArrayList<>();

        Populate(ContactListActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<ContactUser>... users) {
            ContactListActivity activity = mWeakReference.get();
            if (activity != null) {
                // The result is built in a task-local list; mSortUsers, the adapter's backing list,
                // is replaced on the main thread in onPostExecute.

                List<ContactUser> usersList = users[0];
                if (usersList.size() > 0) {
                    // Sorts the list it was given in place, by initial and ignoring case; when
                    // that list is mContactUsers, the side-bar scroll positions follow this order.
                    Collections.sort(usersList, new SortIgnoreUserCase());
                    String initial = "";

                    // Every user is added in sorted order; initial tracks the upper-cased letter
                    // of the current group.
                    for (ContactUser user : usersList) {
                        String index = user.username_initial.toUpperCase(Locale.getDefault());
                        if (!initial.equals(index)) {
                            initial = index;
                            mSorted.add(user);
                        } else {
                            mSorted.add(user);
                        }
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ContactListActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.mSortUsers.clear();
                activity.mSortUsers.addAll(mSorted);
                // Pre-selection is applied on the first populate only, so a later deselection
                // is kept across search refreshes.
                if (activity.isChild) {
                    // Ticks each row whose uid appears in the ids passed by the caller; nothing is
                    // ticked when there are no ids.
                    for (ContactUser s : activity.mSortUsers) {
                        if (activity.mSelectChildIds == null || activity.mSelectChildIds.size() == 0) {

                        } else {
                            for (Long l : activity.mSelectChildIds) {
                                if (s.user.uid == l) {
                                    activity.mSelectedUsers.put(l, s.user);
                                    break;
                                }
                            }
                        }
                    }
                    activity.mSelectChildIds = null;
                }
                activity.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Orders rows by initial only, ignoring case; rows with the same initial keep their relative
     * order because the list sort is stable.
     */
    private static class SortIgnoreUserCase implements Comparator<ContactUser> {
        public int compare(ContactUser s1, ContactUser s2) {
            return s1.username_initial.compareToIgnoreCase(s2.username_initial);
        }
    }
}

/*
 * Lists the user's groups so that one can be picked as a share target and returned to the caller.
 * init takes the current group name from the intent and starts loading groups from the local user
 * database, falling back to the network when that result is empty or fails, then binds the views
 * and sets an adapter. Each load callback appends the groups to mDataList, records the id and
 * member type of the group whose nickname equals the current name so that its row shows the check
 * mark, and sets a new adapter. Tapping a row returns that group's id and name through setResult
 * when its member type is not 0; member type 0 only shows a no-permission message.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功  能：分享 至选择 群
 */

public class SelectGroupActivity extends ActivityBase implements AdapterView.OnItemClickListener {
    private TitleView mTitleBar;
    private ListView mListView;
    //结构数据
    private List<Group> mDataList = new ArrayList<>();
    /**
     * Replaced by a new adapter each time a load callback fills mDataList.
     */
    private SelectListViewAdapter mAdapter;
    /**
     * 当前的位置
     */
    private int m_Position = 0;

    /**
     * Id of the group shown as checked; starts at 0 and is set by a name match while loading or by
     * a tap.
     */
    private long m_Current_GroupID = 0;
    /**
     * Compared with each loaded group's nickname to preselect a group, and also checked for
     * emptiness before a result is returned.
     */
    private String m_Current_GroupName = "";
    /**
     * A member type of 0 blocks returning the group in returnGroup.
     */
    private int m_Current_GroupMemberType = 0;

    /**
     * Input extra holding the name of the group to show as already chosen.
     */
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

    /**
     * Result extras that carry the picked group's id and name back to the caller.
     */
    public static final String RESULT_GROUP_ID = "RESULT_GROUP_ID";
    public static final String RESULT_GROUP_NAME = "RESULT_GROUP_NAME";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_select_group;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String groupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        // A missing extra becomes an empty string, so the equals calls in both loaders always have
        // a non-null receiver.
        m_Current_GroupName = groupName != null ? groupName : "";
        //从数据库来获取数据
        getGropListFromDataBase();
        // Loading starts before the views are bound; the callbacks use mListView, so they have to
        // arrive after bindViews has run.
        bindViews();
        showViews();
        setTitle();
        setListenter();
    }


    private void setTitle() {
        mTitleBar.setTitle(ResourceHelper.getString(R.string.select_group_activity_title));
        mTitleBar.setLeftButtonAsFinish(this);
    }

    //绑定模块
    private void bindViews() {
        mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mListView = (ListView) findViewById(R.id.mLV_DataList);
        mListView.setOnItemClickListener(this);
    }

    private void showViews() {
        // The first adapter wraps the still-empty list; the loaders set a fresh adapter once the
        // data arrives.
        mAdapter = new SelectListViewAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
    }

    private void setListenter() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped group's id, name and member type are copied into the current fields before
        // returnGroup checks them.
        m_Position = position;
        if (mDataList != null && mDataList.size() > 0 && mDataList.size() >= m_Position) {
            m_Current_GroupID = mDataList.get(m_Position).gid;
            m_Current_GroupName = mDataList.get(m_Position).nickName;
            m_Current_GroupMemberType = mDataList.get(m_Position).memberType;
            returnGroup();
        }
    }

    private void returnGroup() {
        // Member type 0 gives an info message and the screen stays open.
        if (m_Current_GroupMemberType == 0) {
            ToastyUtil.showInfo(ResourceHelper.getString(R.string.send_behavior_activity_no_permission_share));
        } else if (!TextUtils.isEmpty(m_Current_GroupName)) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_GROUP_ID, m_Current_GroupID);
            intent.putExtra(RESULT_GROUP_NAME, m_Current_GroupName);
            // The caller gets RESULT_OK with the group id as a long and the name as a string.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //列表Adapter
    class SelectListViewAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds the same list object as mDataList, so groups appended to that list show in this
         * adapter as well.
         */
        public List<Group> mDataLists;
        /**
         * Reassigned on every getView call, so it is valid only during that call.
         */
        private ViewHolder mViewHolder;

        public SelectListViewAdapter(Context context, List<Group> list) {
            this.mContext = context;
            this.mDataLists = list;
        }

        @Override
        public int getCount() {
            if (mDataLists == null) {
                return 0;
            }
            return mDataLists.size();
        }

        @Override
        public Object getItem(int position) {
            if (mDataLists == null) {
                return null;
            }
            return mDataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag; only new rows inflate the layout
            // and look up the views.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_group_info_listitem, null);
                mViewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
                mViewHolder.tvAliasName = (TextView) convertView.findViewById(R.id.mTv_AliasName);
                mViewHolder.tvFullName = (TextView) convertView.findViewById(R.id.mTv_FullName);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            if (position < mDataLists.size()) {
                Group mGroup = mDataLists.get(position);
                if (mGroup != null) {
                    mViewHolder.tvAliasName.setText(mGroup.nickName);
                    mViewHolder.tvFullName.setText(mGroup.fullName);
                    mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
                    mViewHolder.groupId = mGroup.gid;
                    // Both branches set the visibility because a recycled row may still show the
                    // check mark from its previous group.
                    if (mGroup.gid == m_Current_GroupID) {
                        mViewHolder.ivChecked.setVisibility(View.VISIBLE);
                    } else {
                        mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return convertView;
        }
    }

    //各个模块
    public static class ViewHolder {
        public long groupId;
        public TextView tvAliasName;
        public TextView tvFullName;
        public ImageView ivChecked;
    }

    //获取数据
    //init Data
    private void getGropListFromDataBase() {
        UserDbService.getCurrentUserInstance().getGroupListAsync(new IAsyncCallback<List<Group>>() {
            @Override
            public void onComplete(List<Group> grouplist) {
                // A null or empty local list, like a failed read, triggers the network load, so
                // that load runs only when no local groups were added.
                if (grouplist != null && grouplist.size() != 0) {
                    for (int j = 0; j < grouplist.size(); j++) {
                        Group mGroup = grouplist.get(j);
                        // m_Current_GroupName comes from the intent and is empty when the extra
                        // is missing.
                        if (m_Current_GroupName.equals(mGroup.nickName)) {
                            // If several groups share the nickname, the last one in the list is
                            // the one preselected.
                            m_Current_GroupID = mGroup.gid;
                            m_Current_GroupMemberType = mGroup.memberType;
                        }
                        // Groups are appended to the list, not written over it.
                        mDataList.add(mGroup);
                    }
                    mAdapter = new SelectListViewAdapter(SelectGroupActivity.this, mDataList);
                    mListView.setAdapter(mAdapter);
                } else {
                    getGropListFromNewWork();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                getGropListFromNewWork();
            }
        });
    }

    private void getGropListFromNewWork() {
        AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> apiDataResult) {
                // Only resultCode 0 is handled; any other result leaves the list empty.
                if (apiDataResult.resultCode == 0) {
                    List<Group> groupList = apiDataResult.data;
                    for (int j = 0; j < groupList.size(); j++) {
                        Group mGroup = groupList.get(j);
                        // Applies the same preselection by nickname as the database load, so the
                        // check mark appears whichever source provided the groups.
                        if (m_Current_GroupName.equals(mGroup.nickName)) {
                            m_Current_GroupID = mGroup.gid;
                            m_Current_GroupMemberType = mGroup.memberType;
                        }
                        mDataList.add(mGroup);
                    }
                    mAdapter = new SelectListViewAdapter(SelectGroupActivity.this, mDataList);
                    mListView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
    }
}

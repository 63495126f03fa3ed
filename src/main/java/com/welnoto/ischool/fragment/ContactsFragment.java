/*
 * Lists the current user's groups as contact-book rows, followed by fixed rows for discussion
 * groups and official accounts and, when ProjectVersion.isParent() holds, one for the user's
 * children. mGroups holds the real groups plus two or three placeholder Group objects at the end.
 * The adapter recognizes the fixed rows only by their distance from the end of the list. init
 * first shows just the placeholders, then loadData replaces the list from the user database and
 * appends the same tail.
 */
package com.welnoto.ischool.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatGroupActivity;
import com.welnoto.ischool.activity.ContactListActivity;
import com.welnoto.ischool.activity.ServiceNumberActivity;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.leavemsg.MyChildActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.LinearLayoutListItemView;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends FragmentBase {
   
    @BindView(R.id.contacts_recycler)
    RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<Group> mAdapter;
    private List<Group> mGroups;
    /**
     * newInstance returns this one cached object on every call after the first.
     */
    private static ContactsFragment contactsFragment;

    public static ContactsFragment newInstance(){
        if (contactsFragment==null){
            contactsFragment=new ContactsFragment();
        }
        return  contactsFragment;
    }

    @Override
    public void onDestroy() {
        // Drops the adapter and list; loadData's callback checks both for null, so a database
        // result arriving after this is ignored.
        if(mAdapter != null)
            mAdapter = null;
        if(mGroups != null) {
            mGroups.clear();
            mGroups = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mGroups = new ArrayList<>();
        // Placeholders for the fixed rows, so those rows appear before the database load finishes;
        // their count must match what loadData appends.
        mGroups.add(new Group());
        mGroups.add(new Group());
        if(ProjectVersion.isParent()) {
            mGroups.add(new Group());
        }
        mAdapter = new BaseRecyclerAdapter<Group>(getActivity(), mGroups, R.layout.layout_item_contact) {

            @Override
            public void convert(BaseRecyclerHolder holder, final Group item, int position, boolean isScrolling) {
                // Every row is first drawn as a group's contact book; the checks below overwrite
                // the text, icon and click action for the fixed tail rows.
                holder.setItemLeftText(R.id.item_contact, item.nickName + " 通讯录")
                        .setItemLeftGradientIconText(R.id.item_contact, R.string.icon_addressbook, R.color.blue, R.color.green)
                        .setLieanerItemClickListener(R.id.item_contact, new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
                            @Override
                            public void onLinearLayoutListItemClick(Object data) {
                                ContactListActivity.start(getActivity(), item.nickName, item.gid);
                            }
                        }); 

                // && binds tighter than ||, so this reads (parent and third from last) or (not
                // parent and second from last). For a parent with two groups the list has five
                // rows: 0 and 1 are groups, 2 discussion groups, 3 official accounts and 4
                // children.
                if(position == mGroups.size() - 3 && ProjectVersion.isParent() || (position == mGroups.size() - 2) && !ProjectVersion.isParent()) {
                    holder.setItemLeftGradientIconText(R.id.item_contact, R.string.icon_disgroup, R.color.blue, R.color.green)
                        .setItemLeftText(R.id.item_contact, "讨论组")
                        .setLieanerItemClickListener(R.id.item_contact, new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
                            @Override
                            public void onLinearLayoutListItemClick(Object data) {
                                IntentUtil.newIntentForResult(getActivity(), ChatGroupActivity.class, 4321);
                            }
                        }); 
                }

                // Second from last for a parent and last otherwise, so official accounts always
                // follow discussion groups.
                if(position == mGroups.size() - 2 && ProjectVersion.isParent() || (position == mGroups.size() - 1) && !ProjectVersion.isParent()) {
                    holder.setItemLeftGradientIconText(R.id.item_contact, R.string.icon_subscription, R.color.blue, R.color.green)
                        .setItemLeftText(R.id.item_contact, "公众号")
                        .setLieanerItemClickListener(R.id.item_contact, new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
                            @Override
                            public void onLinearLayoutListItemClick(Object data) {
                                IntentUtil.newIntent(getActivity(), ServiceNumberActivity.class);
                            }
                        }); 
                }

                // Only parents get the children row, which is always the last placeholder.
                if(position == mGroups.size() - 1 && ProjectVersion.isParent()) {
                    holder.setItemLeftGradientIconText(R.id.item_contact, R.string.icon_mychild, R.color.blue, R.color.green)
                        .setItemLeftText(R.id.item_contact, getResourceString(R.string.leave_msg_child_title))
                        .setLieanerItemClickListener(R.id.item_contact, new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
                            @Override
                            public void onLinearLayoutListItemClick(Object data) {
                                IntentUtil.newIntent(getActivity(), MyChildActivity.class);
                            }
                        }); 
                }
            }
         
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        loadData();

    }
    
    private void loadData() {
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        // Without a current user database nothing loads and only the fixed rows stay.
        if(userDbService == null)
            return;
        userDbService.getGroupListAsync(new AsyncCallbackWrapper<List<Group>>() {
            @Override
            public void onComplete(List<Group> groups) {
                if(groups != null && mGroups != null && mAdapter != null) {
                    // Rebuilt in place because mAdapter holds this same list, and the tail is
                    // appended again so the position checks in convert still match.
                    mGroups.clear();
                    mGroups.addAll(groups);
                    mGroups.add(new Group());
                    mGroups.add(new Group());
                    if(ProjectVersion.isParent()) {
                        mGroups.add(new Group());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }
}

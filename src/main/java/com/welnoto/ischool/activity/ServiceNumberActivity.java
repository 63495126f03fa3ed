/*
 * Lists the service accounts stored in the current user's local database and opens an account's
 * message history on tap. loadData reads the stored publish accounts and copies each into a User,
 * so the adapter and ServiceListActivity work with one type. It then refreshes the list in place.
 * A tap passes the User at that position to ServiceListActivity under the "data" key, which is the
 * key that activity reads its account from.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 这是服务号的界面
 *
 */

public class ServiceNumberActivity extends ActivityBase {
    @BindView(R.id.service_number_title)
    TitleView mTitleView;
    @BindView(R.id.service_number_recycler)
    RecyclerView mRecyclerView;

    private BaseRecyclerAdapter<User>                        mAdapter;
    /**
     * Created in beforeInit so the adapter built in init can wrap it. loadData refills it in
     * place.
     */
    private List<User> mUserList;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_service_number;
    }
    @Override
    protected void beforeInit() {
        super.beforeInit();
        mUserList = new ArrayList<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("公众号");

        mAdapter = new BaseRecyclerAdapter<User>(this, mUserList, R.layout.layout_item_service) {
            @Override
            public void convert(BaseRecyclerHolder holder, User item, int position, boolean isScrolling) {
                holder.setText(R.id.item_service_name, item.userName).setAvatarByUrl(R.id.item_service_avatar, item.icon);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent intent = new Intent(ServiceNumberActivity.this, ServiceListActivity.class);
                // The key "data" matches ServiceListActivity.EXTRA_DATA, and the User is passed as
                // a Serializable extra.
                intent.putExtra("data", (Serializable) mUserList.get(position));
                ServiceNumberActivity.this.startActivity(intent);
            }
        });

        loadData();
    }

    private void loadData() {
        // On error nothing changes, so the list stays empty or keeps its earlier contents.
        UserDbService.getCurrentUserInstance().getPublishAccountAsync(new IAsyncCallback<List<PublishAccount>>() {
            @Override
            public void onError(ErrorInfo info) {

            }

            @Override
            public void onComplete(List<PublishAccount> items) {
                // A null result is ignored. A non-null result, even an empty one, replaces the
                // whole list.
                if (items != null)
                {
                    mUserList.clear();
                    for (PublishAccount p: items) {
                        // The field mapping is: pid becomes the uid, name the display name, logo
                        // the avatar url and introduction the signature.
                        User userBase = new User();
                        userBase.uid = p.pid;
                        userBase.userName = p.name;
                        userBase.icon = p.logo;
                        userBase.signature = p.introduction;
                        mUserList.add(userBase);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

}

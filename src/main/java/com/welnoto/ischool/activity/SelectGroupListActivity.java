/*
 * Lets the user pick one or more classes from a list and returns the choice to the caller.
 * beforeInit reads the caller's preselected ids and a flag that picks which server list to load.
 * getGroupList fills the shared row list and seeds mSelectGroup with the rows whose ids were
 * preselected. The adapter reads mSelectGroup to draw each row's selected state, and row clicks
 * toggle it. The confirm button turns mSelectGroup back into an id list and a display name, then
 * hands them to the caller with setResult.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.ClassListModel.ClassModel;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.PinnedHeaderDecoration;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectGroupListActivity extends ActivityBase {
    @BindView(R.id.select_group_title)
    TitleView mTitleView;
    @BindView(R.id.group_list_recycler)
    RecyclerView mRecyclerView;

    /**
     * Intent keys. EXTRA_SELECT_GROUP_IDS carries a Serializable List<Long> both ways: preselected
     * ids in, chosen ids out. The name key is only written on return, and the need-school flag is
     * only read on entry.
     */
    public static final String EXTRA_SELECT_GROUP_IDS = "select_group_ids";
    public static final String EXTRA_SELECT_GROUP_NAME = "select_group_name";
    public static final String EXTRA_SELECT_NEED_SCHOOL = "select_need_school";
    /**
     * Rows shown by the adapter. Each load clears and refills this same list in place rather than
     * assigning a new one.
     */
    private List<ClassModel> mGroupList = new ArrayList<>();
    private BaseRecyclerAdapter<ClassModel> mAdapter;
    /**
     * Current selection keyed by groupId; a row counts as selected when its id is a key here. It
     * is seeded after a load and toggled by row clicks.
     */
    private LongSparseArray<ClassModel> mSelectGroup = new LongSparseArray<>();
    /**
     * Holds the preselected ids on entry and is reused as the output list when confirm is pressed.
     */
    private List<Long> mGids = new ArrayList<>();
    /**
     * true loads getGroupListAsync and converts Groups to ClassModels; false loads
     * getClassListAsync.
     */
    private boolean mNeedSchool = false;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        if (intent != null) {
            // The caller's preselected ids. If the extra is absent an empty list is used, so the
            // preselection loops and the confirm handler always have a list to work on.
            mGids = (List<Long>) intent.getSerializableExtra(EXTRA_SELECT_GROUP_IDS);
            if (mGids == null) {
                mGids = new ArrayList<>();
            }
            mNeedSchool = intent.getBooleanExtra(EXTRA_SELECT_NEED_SCHOOL, false);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle(R.string.select_group_activity_title);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("确定");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, confirm shows an error toast and the activity stays open
                // with no result set.
                if(mSelectGroup.size() <= 0) {
                    ToastyUtil.showError("请选择班级");
                    return;
                }
                Intent intent = new Intent();
                // The id list is rebuilt from the selection in LongSparseArray key order, which is
                // ascending by groupId. For example, choosing id 7 and then id 3 returns [3, 7].
                mGids.clear();
                for (int i = 0; i < mSelectGroup.size(); i++) {
                    mGids.add(mSelectGroup.get(mSelectGroup.keyAt(i)).groupId);
                }
                intent.putExtra(EXTRA_SELECT_GROUP_IDS, (Serializable) mGids);

                // One selected class returns its className as the display name. Two or more return
                // a fixed multi-class label instead of any single name.
                switch (mSelectGroup.size()) {
                    case 0:
                        intent.putExtra(EXTRA_SELECT_GROUP_NAME, "");
                        break;
                    case 1:
                        intent.putExtra(EXTRA_SELECT_GROUP_NAME, mSelectGroup.get(mSelectGroup.keyAt(0)).className);
                        break;
                    default:
                        intent.putExtra(EXTRA_SELECT_GROUP_NAME, "多个班级");
                        break;
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();
        // Rows of adapter view type 1 are pinned as headers, and the creator accepts every
        // position of that type.
        decoration.registerTypePinnedHeader(1, new PinnedHeaderDecoration.PinnedHeaderCreator() {
            @Override
            public boolean create(RecyclerView parent, int adapterPosition) {
                return true;
            }
        });
        mRecyclerView.addItemDecoration(decoration);

        mAdapter = new BaseRecyclerAdapter<ClassModel>(this, mGroupList, R.layout.layout_item_group) {
            @Override
            public void convert(BaseRecyclerHolder holder, final ClassModel item, final int position, boolean isScrolling) {
                LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_group_item);
                TextView selectView = (TextView) holder.getView(R.id.item_group_select);
                TextView itemView = (TextView)holder.getView(R.id.item_group_name);
                itemView.setText(item.className);
                // The selected state is set on every bind, in both branches, so a recycled holder
                // never keeps the previous row's indicator.
                if (mSelectGroup.get(item.groupId) != null) {
                    selectView.setSelected(true);
                } else {
                    selectView.setSelected(false);
                }
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click toggles membership in mSelectGroup, then rebinds only this row
                        // so its indicator redraws. The position used is the one captured when the
                        // row was bound.
                        if (mSelectGroup.get(item.groupId) != null) {
                            mSelectGroup.remove(item.groupId);
                        } else {
                            mSelectGroup.put(item.groupId, item);
                        }
                        mAdapter.notifyItemChanged(position);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);

        //获取群组列表
        getGroupList();
    }

    private void getGroupList() {
        showLoading(this);
        if(mNeedSchool) {
            AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>(){
                @Override
                public void onComplete(ApiDataResult<List<Group>> result) {
                    stopLoading();
                    // A null or empty response leaves the current rows and selection as they were;
                    // only the loading indicator is dismissed.
                    if(result == null || result.data == null || result.data.size() == 0) {
                        return;
                    }
                    mGroupList.clear();
                    for (Group group : result.data){
                        // Each Group is mapped into a ClassModel (gid to groupId, nickName to
                        // className). The adapter and the confirm handler then handle both sources
                        // the same way.
                        ClassModel model = new ClassModel();
                        model.groupId = group.gid;
                        model.className = group.nickName;
                        mGroupList.add(model);
                    }
                    // Only loaded rows whose groupId appears in mGids get selected. Ids not in the
                    // loaded list are never added, so they are absent from the result. For
                    // example, mGids [5, 9] with only 5 loaded returns [5] if the user changes
                    // nothing.
                    for (ClassModel classModel : mGroupList) {
                        for (long gid : mGids) {
                            if (gid == classModel.groupId) {
                                mSelectGroup.put(gid, classModel);
                                break;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo error) {
                    // On failure the loading indicator is dismissed and the list stays as it was,
                    // with no message shown.
                    stopLoading();
                }
            });
        } else {
            AppService.getInstance().getClassListAsync(new AsyncCallbackWrapper<ApiDataResult<ClassListModel>>() {
                @Override
                public void onComplete(ApiDataResult<ClassListModel> result) {
                    stopLoading();
                    // Same handling as the group branch: a missing or empty classList leaves the
                    // rows untouched.
                    if (result == null || result.data == null || result.data.classList == null || result.data.classList.size() == 0) {
                        return;
                    }
                    mGroupList.clear();
                    // Server ClassModels are added directly, so the preselection below keeps
                    // references to the same objects the adapter shows.
                    mGroupList.addAll(result.data.classList);
                    for (ClassModel classModel : mGroupList) {
                        for (long gid : mGids) {
                            if (gid == classModel.groupId) {
                                mSelectGroup.put(gid, classModel);
                                break;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo error) {
                    stopLoading();
                }
            });

        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_select_group_list;
    }
}

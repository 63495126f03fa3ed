/*
 * Lists the classes passed in by the caller; tapping one opens ContactListActivity to pick
 * children in that class. Each pick comes back through onActivityResult, which stores the row's
 * summary text and the chosen id list under the class's groupId in mListMap. mPosition links the
 * tapped row to the result that comes back. Confirm posts the whole map as a NoticeEvent on
 * EventBus and returns only a summary string through setResult.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.GroupsModel;
import com.welnoto.ischool.model.NoticeEvent;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SelectNoticePersonActivity extends ActivityBase {
    private static final String TAG = "SelectNoticePersonActiv";
    @BindView(R.id.select_person_title)
    TitleView mTitleView;
    @BindView(R.id.select_person_recycler)
    RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<GroupsModel> mAdapter;
    /**
     * One GroupsModel per class. Its data field holds the summary text from the latest pick and is
     * shown as the row's right text.
     */
    private List<GroupsModel> mSelectModels;
    /**
     * Maps groupId to the ids chosen for that class, one entry per class. A later pick for the
     * same class replaces the earlier one.
     */
    private HashMap<Long,List<Long>> mListMap;
    public final static String EXTRA_DATA = "classlist";
    public final static String EXTRA_STRING = "person";
    public final static int REQUEST_CODE = 211;
    /**
     * Row tapped most recently, read back in onActivityResult to know which class the returned
     * selection belongs to.
     */
    private int mPosition;
    /**
     * Summary returned to the caller. It holds the picker's latest text unless confirm replaces it
     * with a total count.
     */
    private String mResutString;


    @Override
    protected void beforeInit() {
        super.beforeInit();
        mListMap = new HashMap<>();
        mSelectModels = new ArrayList<>();
        if(getIntent() != null){
            // Callers must pass a ClassListModel with a non-null classList under EXTRA_DATA. Each
            // class is wrapped with no summary yet.
            ClassListModel model = (ClassListModel)getIntent().getSerializableExtra(EXTRA_DATA);
            for (int i = 0;i<model.classList.size();i++){
                GroupsModel groupsModel = new GroupsModel();
                groupsModel.classModel = model.classList.get(i);
                mSelectModels.add(groupsModel);
            }
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_select_notice_person;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle("联系人");
        mTitleView.setLeftButtonAsFinish(this);
        // The confirm button starts hidden and is revealed only after a pick is stored, so confirm
        // cannot run with an empty map.
        mTitleView.setRightButtonTextVisibility(View.INVISIBLE);
        mTitleView.setRightButtonText("确定");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // With selections in two or more classes, the summary becomes the total id count:
                // for example, 3 ids in one class and 2 in another gives 5. With one class, the
                // picker's own text is returned unchanged.
                if (mListMap.size() > 1){
                    int total = 0;
                    for (Long key : mListMap.keySet()) {
                        total += mListMap.get(key).size();
                    }
                    mResutString = String.format(Locale.CHINA,"共选择了通知%d人",total);
                }
                intent.putExtra(EXTRA_STRING,mResutString) ;
                // The per-class id map reaches other components through EventBus; the result
                // intent carries only the summary string.
                EventBus.getDefault().post(new NoticeEvent(mListMap));
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        mAdapter = new BaseRecyclerAdapter<GroupsModel>(this,mSelectModels,R.layout.layout_item_contact) {
            @Override
            public void convert(BaseRecyclerHolder holder, final GroupsModel item, final int position, boolean isScrolling) {
                holder.setItemLeftText(R.id.item_contact,item.classModel.className)
                        .setItemRightText(R.id.item_contact,item.data)
                        .setLieanerItemClickListener(R.id.item_contact, new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
                            @Override
                            public void onLinearLayoutListItemClick(Object data) {
                                // The row position is stored before launching the picker, because
                                // the result arrives later in onActivityResult.
                                mPosition = position;
                                // The picker gets the class name, this request code and the
                                // class's groupId, with null as the last argument.
                                ContactListActivity.startSelectChild(SelectNoticePersonActivity.this,item.classModel.className,REQUEST_CODE,item.classModel.groupId,null);
                            }
                        });
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Replaces the rows with the server's class list. Only resultCode 0 with a non-empty list
     * changes them; any other case shows a toast and keeps the current rows.
     */
    private void loadClassData() {
        showLoading(this);
        AppService.getInstance().getClassListAsync(new IAsyncCallback<ApiDataResult<ClassListModel>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                ToastyUtil.showError("获取数据失败，请检查网络连接！");
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<ClassListModel> result) {
                if(result != null && result.data != null && result.resultCode == 0 ) {
                    if(result.data.classList == null || result.data.classList.size() == 0){
                        ToastyUtil.showError("获取用户教师身份信息列表为空！");
                    }else{
                        mSelectModels.clear();
                        for (int i = 0;i<result.data.classList.size();i++){
                            GroupsModel model = new GroupsModel();
                            model.classModel = result.data.classList.get(i);
                            mSelectModels.add(model);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastyUtil.showWarning("获取用户教师身份班级列表信息失败！");
                }
                stopLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                switch (resultCode){
                    // Only result code 100 is handled, and only when an intent was returned; other
                    // codes leave the row and map unchanged.
                    case 100:
                        if (data != null){
                            GroupsModel model = mSelectModels.get(mPosition);
                            mResutString = data.getStringExtra("child_data");
                            model.data = mResutString;
                            // The class's old entry is dropped before the new "child_data" summary
                            // and "map" id list are stored, so each class keeps only its latest
                            // pick.
                            if(mListMap.get(model.classModel.groupId) != null){
                                mListMap.remove(model.classModel.groupId);
                            }
                            mListMap.put(model.classModel.groupId,(List<Long>)data.getSerializableExtra("map"));
                            mAdapter.notifyItemChanged(mPosition);
                            // The first stored pick makes confirm available.
                            mTitleView.setRightButtonTextVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Lists the files in the app's learn_bag folder on external storage, with a count label,
 * pull-to-refresh and an empty state. init builds the adapter, sets up the refresh layout and
 * calls autoRefresh, which leads to onRefresh and a scan of the folder. onStart scans again once
 * init has completed. Deletions come back through deleteSuccess, which updates the label and the
 * empty view from the adapter's remaining count without rescanning.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LearnBagRecordListFragment extends FragmentBase implements OnRefreshListener,LearnBagRecordAdapter.DeleteListener{
    private LearnBagRecordAdapter mAdapter;
    /**
     * The list that each scan fills and hands to the adapter through setData.
     */
    private List<FileModel> mFileModels;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_category)
    TextView mTvNums;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Set to false at the end of init, and onStart scans only when it is false. If init returns
     * early because there is no activity, it stays true, so onStart never reaches the scan while
     * mAdapter is still null.
     */
    boolean isFirstIn = true;

    public static LearnBagRecordListFragment newInstance() {
        return new LearnBagRecordListFragment();
    }

    @Override
    protected void init(Bundle saveInstance) {
        // Created before the activity check, so it is non-null even when init returns early.
        mFileModels = new ArrayList<>();
        if (getActivity()==null){
            return;
        }

        mAdapter = new LearnBagRecordAdapter(getActivity());
        mAdapter.setDeleteListener(this);

        mRefreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used; loading more is switched off.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setPrimaryColorsId(R.color.white1);
        mRefreshLayout.setDisableContentWhenLoading(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        //自动刷新
        mRefreshLayout.autoRefresh();
        isFirstIn = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isFirstIn){
            loadLocalFile();
        }

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_learn_bag_record;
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

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        //加载本地数据
        loadLocalFile();
    }

    private void loadLocalFile() {
        // Clearing first makes each scan replace the list rather than append to it.
        mFileModels.clear();
        // Uses the same base path as the adapter's temp folder, but with "/learn_bag".
        String dirPath = FileUtils.getFileBasePath()+"/learn_bag";
        File dir = new File(Environment.getExternalStorageDirectory(), dirPath);

        // Becomes false only when the folder is missing and mkdirs fails.
        boolean canDownload = true;

        if (!dir.exists()){
            boolean mkdirsSuccess = dir.mkdirs();

            if (!mkdirsSuccess){
                canDownload = false;
                ToastyUtil.showError("文件夹创建失败！你可能无法读取到下载信息~");
            }
        }

        // When the folder is missing and cannot be made, the refresh indicator is finished and
        // nothing is listed.
        if (!canDownload){
            mRefreshLayout.finishRefresh();
            return;
        }

        String basePath = dir.getAbsolutePath();

        // listFiles returns null on an I/O error, in which case the list stays empty and the empty
        // state is shown.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped; only plain files are listed.
                if (file.isFile()) {
                    // Size comes from length() in bytes and time from lastModified() in epoch
                    // milliseconds, which the adapter formats for display.
                    FileModel fileModel = new FileModel(file.getName(), file.length(), file.lastModified(),file.getAbsolutePath());
                    mFileModels.add(fileModel);
                }
            }
        }
        mAdapter.setData(mFileModels);

        // For example, 3 files give "全部完成(3)".
        mTvNums.setText(String.format(Locale.getDefault(),"全部完成(%d)",mFileModels.size()));

        checkEmpty(mFileModels.size());

        // The refresh indicator is finished on both the early-return path and this path.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void deleteSuccess(int num) {
        // num is the adapter's remaining count; the folder is not rescanned here.
        checkEmpty(num);
        // mTvNums becomes null once the view bindings are cleared by unbind.
        if (mTvNums!=null){
            mTvNums.setText(String.format(Locale.getDefault(),"全部完成(%d)",num));
        }
    }

    //判断是否需要展示EMPTY
    private void checkEmpty(int num) {
        // Shows the empty state when there are no files and hides it again once there are.
        if (mEmptyView !=null){
            // mEmptyView can likewise be null after unbind.
            mEmptyView.setEmptyView(num==0 ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
        }
    }
}

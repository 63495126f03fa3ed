/*
 * Shows a paged, pull-to-refresh list of learning-bag files for one child and lets each row
 * download, pause or open its file. On init the presenter fetches the children and then calls
 * setChildID directly, asks for the child picker (whose answer returns through onActivityResult),
 * or closes the page through noChild. Once a uid is set, refresh and load-more pass it to the
 * presenter, which pushes each page back through the View methods. Files download through
 * OkDownload into a temp folder, and a finished file is copied into a learn_bag folder. Row
 * binding reads both folders and OkDownload's breakpoint records to choose which status views to
 * show.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener4;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.OpenFileUtil;
import com.welnoto.ischool.util.SizeUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.DownloadView;
import com.welnoto.ischool.view.ListEmptyView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学习包首页
 */

public class LearnBagHomeFragment extends FragmentBase implements LearnBagHomeContract.View, OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = "LearnBagHomeFragment";
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    private LearnBagHomeAdapter mAdapter;
    private List<LearnBagModel.LearnBagItem> mBagItems;
    private LearnBagPresenter mPresenter;
    /**
     * Child uid sent with every list request; it stays 0 until setChildID runs, so a refresh
     * before that asks for uid "0".
     */
    private long mUid = 0;

    /**
     * Request code for the child picker; onActivityResult matches it before reading the chosen uid
     * from "extra_uid".
     */
    public static final int REQUEST_CODE_CHOOSE_CHILD = 100;

    public static LearnBagHomeFragment newInstance() {
        return new LearnBagHomeFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaving the child picker without a choice closes the page, whatever the request code.
        if (resultCode == Activity.RESULT_CANCELED && getActivity() != null) {
            //取消选择孩子时关闭页面
            getActivity().finish();
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE_CHILD) {
            // A missing extra gives uid 0; setChildID stores it and reloads from page 1.
            setChildID(data.getLongExtra("extra_uid", 0));
            return;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The presenter is created before the activity check, so mPresenter is set even when the
        // views are never wired.
        mBagItems = new ArrayList<>();
        mPresenter = new LearnBagPresenter(this);
        if (getActivity() == null) {
            return;
        }
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new LearnBagHomeAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(R.color.white1);
        mRefreshLayout.setDisableContentWhenLoading(true);
        // The cap applies to OkDownload across the whole process, so at most three downloads run
        // at once and any further tap waits in its queue.
        DownloadDispatcher.setMaxParallelRunningCount(3);
        // Nothing is loaded here; the first list load starts only after the child lookup calls
        // setChildID.
        mPresenter.getChildInfo();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void getDataError() {
        // Stops the refresh spinner before switching the empty view to its error state.
        hideSwipeLoading();
        if (mEmptyView != null) {
            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
            // The error text is replaced only when a network is connected; offline, the empty view
            // keeps its existing error text.
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                mEmptyView.setErrorText("未知错误，请重试！");
            }
        }
    }

    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void addLearnBagData(List<LearnBagModel.LearnBagItem> learnBagItems) {
        mAdapter.addData(learnBagItems);
    }

    @Override
    public void setLearnBagData(List<LearnBagModel.LearnBagItem> learnBagItems) {
        // Used on refresh: the whole adapter list is replaced and every row is rebound, which also
        // reruns the file checks in convert.
        mAdapter.setData(learnBagItems);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setNoData() {
        // An empty first page ends the spinner here, because the presenter returns before calling
        // hideSwipeLoading.
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void setPresenter(LearnBagHomeContract.Presenter presenter) {
        // Runs from inside the presenter's constructor, during init; the cast needs the contract
        // presenter to be a LearnBagPresenter.
        mPresenter = (LearnBagPresenter) presenter;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_learn_bag;
    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // false makes the presenter advance to the next page before requesting it.
        mPresenter.loadLearnBagData(false,mUid);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // true resets the presenter to page 1.
        mPresenter.loadLearnBagData(true,mUid);
    }

    /**
     * Binds one row per item and drives that row's download. The four view fields and addDir are
     * shared by all rows and are overwritten on every bind and click, so onClick and the progress
     * callback fetch the views again from their own holder before using them.
     */
    private static class LearnBagHomeAdapter extends CommonRecyclerAdapter<LearnBagModel.LearnBagItem>
            implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {
        DownloadView mDownloadView;
        ImageView mIvStatus;
        LinearLayout mLayoutStatus;
        LinearLayout mLayoutDownloaded;
        /**
         * Temp download folder, set by convert; until a row has been bound it is null, and onClick
         * then stops with the invalid-name toast because isInDir returns false for a null folder.
         */
        File addDir;

        public LearnBagHomeAdapter(Context context) {
            // Starts with no data; items arrive later through setData or addData.
            super(context, null, R.layout.layout_item_learn_bag_home);
            this.mContext = context;
        }

        /**
         * 如果是已经下载完的，在这个根目录下有自己的目录，如果是已经下载的但图片不存在
         * 证明已经被删除，可删除相关文件
         * ，如果没有下载过但是存在也删除
         *
         * @param holder 公共holder
         * @param data   实体数据
         */
        @Override
        public void convert(CommonRecyclerHolder holder, LearnBagModel.LearnBagItem data) {
            if (data == null) {
                return;
            }
            // The temp folder sits under the external storage root as <base path>/temp and is
            // recomputed on every bind.
            String addPath = FileUtils.getFileBasePath() + "/temp";
            addDir = new File(Environment.getExternalStorageDirectory(), addPath);
            if (!addDir.exists()) {
                //创建文件夹
                if (!addDir.mkdirs()) {
                    // A failed mkdirs only shows a toast; the row is still bound.
                    ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
                }
            }
            String mAddDir = addDir.getAbsolutePath();
            holder.setTextViewText(R.id.tv_name, data.title);
            holder.setTextViewText(R.id.tv_time, data.send_time);
            holder.setTextViewText(R.id.tv_size, SizeUtil.getNetFileSizeDescription(data.size));
            holder.setTextViewText(R.id.tv_size_download, SizeUtil.getNetFileSizeDescription(data.size));
            holder.setOnClickListener(this, R.id.rootLayout);
            mLayoutStatus = holder.getView(R.id.layout_status);
            mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
            mDownloadView = holder.getView(R.id.downloadView);
            mIvStatus = holder.getView(R.id.iv_status);

            // Status and breakpoint lookups use the same url, temp folder and title that onClick
            // gives its task, so the row reflects that task.
            StatusUtil.Status tempStatus = StatusUtil.getStatus(data.file_url, mAddDir, data.title);
            BreakpointInfo info = StatusUtil
                    .getCurrentInfo(data.file_url, mAddDir, data.title);
            // A breakpoint record means a partial or running download, so the progress view is
            // shown whatever the status says.
            if (info != null) {
                // Example: 3,000,000 of 12,000,000 bytes gives 0.25 × 100 = 25 percent.
                int i = (int) ((float) info.getTotalOffset() / info.getTotalLength() * 100f);
                mDownloadView.setVisibility(View.VISIBLE);
                mIvStatus.setVisibility(View.GONE);
                mLayoutStatus.setVisibility(View.VISIBLE);
                mLayoutDownloaded.setVisibility(View.GONE);
                mDownloadView.setProgress(i);
                if (tempStatus == StatusUtil.Status.RUNNING) {
                    //开始下载的转圈加进度条
                    mDownloadView.setStatus(0);
                } else {
                    //暂停状态直接显示暂停
                    mDownloadView.setStatus(1);
                }
            } else {
                // Without a breakpoint record, a completed download counts as downloaded only when
                // its copy exists in learn_bag.
                if (tempStatus == StatusUtil.Status.COMPLETED) {
                    String bagBasePath = FileUtils
                            .getFileBasePath() + "/learn_bag";
                    File downLoadDir = new File(Environment.getExternalStorageDirectory(),
                            bagBasePath);
                    if (!downLoadDir.exists()) {
                        //创建文件夹
                        if (!downLoadDir.mkdirs()) {
                            // If learn_bag cannot be created, binding stops before any visibility
                            // is set.
                            return;
                        }
                    }
                    File ok = new File(downLoadDir, data.title);
                    if (!ok.exists()) {
                        //如果已经下载完了，但是我们的文件夹没有文件，可以删除
                        File danger = new File(mAddDir, data.title);
                        // The delete runs only when the title resolves to a file inside the temp
                        // folder.
                        if (isInDir(addDir, data.title)) {
                            danger.delete();
                        }
                    } else {
                        // The learn_bag copy exists, so the row shows the downloaded layout.
                        mLayoutStatus.setVisibility(View.GONE);
                        mLayoutDownloaded.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Neither running nor completed: the idle icon is shown, and a learn_bag file
                    // with this title is removed as leftover.
                    mLayoutStatus.setVisibility(View.VISIBLE);
                    mLayoutDownloaded.setVisibility(View.GONE);
                    mIvStatus.setVisibility(View.VISIBLE);
                    mDownloadView.setVisibility(View.GONE);
                    String bagBasePath = FileUtils
                            .getFileBasePath() + "/learn_bag";
                    File downLoadDir = new File(Environment.getExternalStorageDirectory(),
                            bagBasePath);
                    if (!downLoadDir.exists()) {
                        //创建文件夹
                        if (!downLoadDir.mkdirs()) {
                            return;
                        }
                    }
                    File ok = new File(downLoadDir, data.title);
                    if (ok.exists() && isInDir(downLoadDir, data.title)) {
                        ok.delete();
                    }
                }
            }
        }

        private boolean mkdirOk = true;

        /**
         * Canonical paths resolve ".." and links before the prefix test. With folder /s/temp,
         * "a.pdf" gives /s/temp/a.pdf and passes; "../a.pdf" gives /s/a.pdf and fails. The added
         * separator keeps a sibling such as /s/temp2 from matching, and an empty name resolves to
         * the folder itself and fails. A null argument or an IOException also yields false.
         */
        private static boolean isInDir(File dir, String name) {
            if (dir == null || name == null) {
                return false;
            }
            try {
                String base = dir.getCanonicalPath();
                String target = new File(dir, name).getCanonicalPath();
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }


        /**
         * Builds a task from the tapped row's url and title and branches on its status: COMPLETED
         * opens the file, UNKNOWN or IDLE starts a download, and any other status, such as RUNNING
         * or PENDING, pauses it.
         */
        @Override
        public void onClick(View v, int position, CommonRecyclerHolder holder) {
            if (!mkdirOk) {
                ToastyUtil.showError("创建文件夹出错，无法下载！");
                return;
            }
            mLayoutStatus = holder.getView(R.id.layout_status);
            mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
            mDownloadView = holder.getView(R.id.downloadView);
            mIvStatus = holder.getView(R.id.iv_status);
            // position comes from the click listener and indexes mData directly.
            final LearnBagModel.LearnBagItem item = mData.get(position);
            // Titles that would resolve outside the temp folder are refused before any task
            // touches disk.
            if (!isInDir(addDir, item.title)) {
                ToastyUtil.showError("文件名无效，无法下载！");
                return;
            }
            final File imgFile = new File(addDir, item.title);
            DownloadTask task = new DownloadTask.Builder(item.file_url,
                    addDir).setFilename(item.title)
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(false).build();

            StatusUtil.Status status = StatusUtil.getStatus(task);
            Log.e(TAG, "onClick: " + status);
            if (status == StatusUtil.Status.COMPLETED) {
                // The file opened is the temp copy, not the one in learn_bag.
                Intent openFile = OpenFileUtil.openFile(imgFile.getAbsolutePath());
                if (OpenFileUtil.hasAppOpen(openFile)) {
                    mContext.startActivity(Intent.createChooser(openFile, "请选择打开应用"));
                } else
                    ToastyUtil.showError("未找到打开此类文件的应用程序，请您自行下载");
                return;
            }
            // The row switches to the spinner straight away, before any download callback arrives.
            if (status == StatusUtil.Status.UNKNOWN || status == StatusUtil.Status.IDLE) {
                mLayoutStatus = holder.getView(R.id.layout_status);
                mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
                mDownloadView = holder.getView(R.id.downloadView);
                mIvStatus = holder.getView(R.id.iv_status);
                mLayoutDownloaded.setVisibility(View.GONE);
                mLayoutStatus.setVisibility(View.VISIBLE);
                mIvStatus.setVisibility(View.GONE);
                mDownloadView.setVisibility(View.VISIBLE);
                mDownloadView.setStatus(0);
                // The view updates in these callbacks rely on OkDownload's default of calling
                // listeners on the main thread.
                task.enqueue(new DownloadListener4() {
                    @Override
                    public void taskStart(@NonNull DownloadTask task) {
                        Log.e(TAG, "taskStart: ");
                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                        Log.e(TAG, "connectStart: ");
                    }

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                        Log.e(TAG, "connectEnd: ");
                    }

                    @Override
                    public void infoReady(DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4Assist.Listener4Model model) {
                        Log.e(TAG, "infoReady: ");
                    }

                    @Override
                    public void progress(DownloadTask task, long currentOffset) {
                        // The holder may have been recycled for another item while this task runs.
                        // Views are updated only if the holder still has a position that is inside
                        // the list and holds an item with this task's url; otherwise that row's
                        // own binding stays.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION || pos >= mData.size()
                                || !item.file_url.equals(mData.get(pos).file_url)) {
                            return;
                        }
                        mLayoutStatus = holder.getView(R.id.layout_status);
                        mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
                        mDownloadView = holder.getView(R.id.downloadView);
                        mIvStatus = holder.getView(R.id.iv_status);
                        BreakpointInfo info = task.getInfo();
                        if (info != null) {
                            // At 100 percent the downloaded layout is shown, but the learn_bag
                            // copy is made only later, in taskEnd.
                            int i = (int) ((float) currentOffset / info.getTotalLength() * 100f);
                            if (i == 100) {

                                mLayoutStatus.setVisibility(View.GONE);
                                mLayoutDownloaded.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                mLayoutDownloaded.setVisibility(View.GONE);
                                mLayoutStatus.setVisibility(View.VISIBLE);
                                mIvStatus.setVisibility(View.GONE);
                                mDownloadView.setVisibility(View.VISIBLE);
                                mDownloadView.setStatus(0);
                                mDownloadView.setProgress(i);
                            }
                        } else {
                            // Without breakpoint info the layout falls back to the task's status.
                            if (StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED) {
                                mLayoutStatus.setVisibility(View.GONE);
                                mLayoutDownloaded.setVisibility(View.VISIBLE);
                            } else {
                                mLayoutStatus.setVisibility(View.VISIBLE);
                                mLayoutDownloaded.setVisibility(View.GONE);
                                mIvStatus.setVisibility(View.VISIBLE);
                                mDownloadView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info) {
                        Log.e(TAG, "blockEnd: ");
                    }

                    @Override
                    public void taskEnd(DownloadTask task, EndCause cause, @Nullable Exception realCause, @NonNull Listener4Assist.Listener4Model model) {
                        Log.e(TAG, "taskEnd: ");
                        // The temp file is complete only now: the progress at 100% comes before
                        // OkDownload flushes it. convert treats the copy in learn_bag as the sign
                        // the download is finished; a failed copy only shows a toast.
                        if (cause != EndCause.COMPLETED) {
                            return;
                        }
                        String downloadPath = FileUtils
                                .getFileBasePath() + "/learn_bag";
                        File downLoadDir = new File(Environment.getExternalStorageDirectory(),
                                downloadPath);
                        if (!downLoadDir.exists()) {
                            //创建文件夹
                            if (!downLoadDir.mkdirs()) {
                                ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
                            }
                        }
                        // The same path check as for the temp folder guards the copy target.
                        if (!isInDir(downLoadDir, item.title)) {
                            ToastyUtil.showError("error");
                            return;
                        }
                        File ok = new File(downLoadDir, item.title);
                        // Copies the finished temp file into learn_bag, where convert looks for
                        // it.
                        boolean isCopoySuccess = FileUtils.copyFileUsingFileChannels(imgFile, ok);
                        if (!isCopoySuccess) {
                            ToastyUtil.showError("error");
                        }
                    }


                    @Override
                    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset) {

                    }
                });
            } else {
                //下载中，点击暂停
                mDownloadView.setStatus(1);
                // Cancelling stops the task; if its breakpoint record remains, convert rebinds the
                // row as paused with the stored progress.
                task.cancel();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request and detaches the view, so late presenter callbacks return
        // early.
        mPresenter.unSubscribe();
        mPresenter = null;
        // Cancels every OkDownload task in the process, not only those started from this list.
        OkDownload.with().downloadDispatcher().cancelAll();
        super.onDestroy();
    }

    @Override
    public void setChildID(long uid) {
        // Reached either from the presenter when there is only one child or from the picker
        // result; the stored uid is then used by every later refresh and load-more.
        mUid = uid;
        mPresenter.loadLearnBagData(true,mUid);
    }

    @Override
    public void chooseChild() {
        Intent intent = new Intent(getActivity(), MyChildListActivity.class);
        // The picker is expected to return the chosen uid under the same "extra_uid" key that
        // onActivityResult reads.
        intent.putExtra("extra_uid", -1L);
        intent.putExtra("extra_native_choose_child", true);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CHILD);
    }

    @Override
    public void noChild() {
        // Shows the message first, then closes the hosting activity when there is one.
        showError("当前用户没有孩子信息");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}

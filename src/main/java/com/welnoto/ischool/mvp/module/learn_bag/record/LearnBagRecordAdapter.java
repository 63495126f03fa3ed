/*
 * Binds each file record to a list row that shows its name, its formatted time and its size. Taps
 * on the row and on its delete control go to one shared click handler, which tells them apart by
 * view id. A row tap builds an open-file intent and shows a chooser, but only if some app can
 * handle it. A delete tap asks for confirmation, then deletes the file and any same-named copy in
 * a temp folder, removes the row and reports the remaining count to the registered DeleteListener.
 * The adapter starts with no data and expects its owner to supply the list through setData.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.OpenFileUtil;
import com.welnoto.ischool.util.SizeUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;

import java.io.File;

public class LearnBagRecordAdapter extends CommonRecyclerAdapter<FileModel> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {
    private Context mContext;
    /**
     * Holds the most recently built confirmation dialog so that hideDialog can dismiss it; each
     * delete tap replaces it with a new one.
     */
    private AlertDialog mAlertDialog;
    /**
     * Optional: when it is null, deletions still happen, but nobody is told the new count.
     */
    private DeleteListener mDeleteListener;

    public LearnBagRecordAdapter(Context context) {
        super(context, null, R.layout.layout_item_learn_bag_record);
        mContext = context;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    @Override
    public void convert(CommonRecyclerHolder hodler, final FileModel fileModel) {
        // A null entry returns early and leaves the row's views as they were.
        if (fileModel == null){
            return;
        }
        hodler.setTextViewText(R.id.tv_name,fileModel.fileName)
                .setTextViewText(R.id.tv_time, TimeUtils.millis2String(fileModel.time))
                .setTextViewText(R.id.tv_size, SizeUtil.getNetFileSizeDescription(fileModel.size));
        // The delete control and the whole row both route to onClick(View, int, holder) below.
        hodler.setOnClickListener(this,R.id.layout_delete,R.id.rootLayout);
    }

    @Override
    public void onClick(View view, final int position, CommonRecyclerHolder holder) {
        // The model is captured here, so the dialog callback later removes this object by
        // identity, while the row notification reuses the captured position.
        final FileModel model = mData.get(position);
        switch (view.getId()){
            case R.id.layout_delete:
                mAlertDialog = new AlertDialog(mContext).builder();
                mAlertDialog.setMsg("确定删除吗？")
                        .setCanceledOnTouchOutside(true)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File file = new File(model.filePath);

                                // The temp copy is looked up under external storage plus the base
                                // path plus "/temp". If creating that folder fails, only a toast
                                // is shown and the deletion still goes ahead.
                                String dirPath = FileUtils.getFileBasePath()+"/temp";
                                File dir = new File(Environment.getExternalStorageDirectory(), dirPath);

                                if (!dir.exists()){
                                    boolean mkdirsSuccess = dir.mkdirs();
                                    if (!mkdirsSuccess){
                                        ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
                                    }
                                }

                                File newFilePath = new File(dir,model.fileName);
                                boolean deleteSuccess = file.delete();
                                // The temp copy is only touched once the main file is deleted, and
                                // a missing temp copy counts as success. For example, main deleted
                                // and no temp file gives true; a failed main delete gives false
                                // and leaves the temp file alone.
                                boolean deleteTempSuccess = deleteSuccess && (!newFilePath.exists() || newFilePath.delete());
                                if (deleteSuccess && deleteTempSuccess){
                                    mData.remove(model);
                                    notifyItemRemoved(position);
                                    // Later rows are rebound so that their positions shift down.
                                    // With 5 items, removing position 2 leaves size 4, and the
                                    // range (2, 2) rebinds the new items 2 and 3. Removing
                                    // position 4 leaves size 4, which equals the position, so this
                                    // step is skipped.
                                    if (position!=mData.size()){ // 如果移除的是最后一个，忽略
                                        notifyItemRangeChanged(position, mData.size()-position);
                                    }
                                    if (mDeleteListener!=null){
                                        // Passes the list size after the removal.
                                        mDeleteListener.deleteSuccess(mData.size());
                                    }
                                }else {
                                    ToastyUtil.showError("删除文件失败！");
                                }

                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideDialog();
                            }
                        }).show();
                break;
            case R.id.rootLayout:
                //通过Intent传递想要打开的文件
                Intent openFile = OpenFileUtil.openFile(model.filePath) ;
                // Only when hasAppOpen reports a handler is the chooser started; otherwise an
                // error toast is shown.
                if (OpenFileUtil.hasAppOpen(openFile)) {
                    mContext.startActivity(Intent.createChooser(openFile, "请选择打开应用"));
                } else {
                    ToastyUtil.showError("未找到打开此类文件的应用程序，请您自行下载");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no dialog was built or it is no longer showing.
     */
    private void hideDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Callback for the owner of the list; num is the list size after a successful deletion.
     */
    interface DeleteListener{
        void deleteSuccess(int num);
    }
}

/*
 * Base screen for composing a topic post with text and either up to nine images or one video. The
 * photo and video buttons open a choice dialog. Each choice first asks for runtime permissions,
 * then opens the Matisse picker or the camera screen. Results come back to onActivityResult by
 * request code and update mImagePaths, the adapter, the nine-photo grid or the video view. Images
 * and video exclude each other: showing a video clears the image list and hides the grid, and
 * removing the video brings the grid back. init builds the adapter and presenter, but a subclass
 * must call initData before any picker or result handling, because the path lists and the grid are
 * only set there.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;

import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CameraActivity;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.VideoListItemView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public abstract class NewSendTopicBaseActivity extends ActivityBase implements NewImagePickerAdapter.OnRecyclerViewItemClickListener, SendTopicContract.SendTopicView {

    /**
     * Request codes tell the returning screens apart in onActivityResult; EXTRA_CODE_RECODING is
     * public and is handed to CameraActivity.startOnlyVideo, so recording results come back under
     * it.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final int REQUEST_CODE_PREVIEW = 24;
    private static final String TAG = "Test_SendTopicBase";
    private static final int REQUEST_CODE_SELECT_VIDEO = 26;
    public static final int EXTRA_CODE_RECODING = 25;
    @BindView(R.id.send_topic_edit)
    EditText mEditText;
    @BindView(R.id.send_topic_video)
    IconTextView mSendTopicVideo;
    @BindView(R.id.send_topic_videoView)
    VideoListItemView mVideoView;
    @BindView(R.id.send_topic_pics)
    IconTextView mImagePics;
    @BindView(R.id.send_topic_photo)
    IconTextView mTakePhoto;
    /**
     * Bundle key under which onSaveInstanceState stores the image paths and onRestoreInstanceState
     * reads them back.
     */
    private static final String DATA_IMAGES = "data_images";
    private boolean isShowDelete = false;
    private BGASortableNinePhotoLayout mPhotoLayout;

    protected String content;
    protected List<File> mFiles;
    protected ArrayList<String> mImagePaths;
    protected SendTopicPresenterImpl presenter;
    protected boolean isClicked = true;
    /**
     * When true, checkHasData keeps the record button disabled even with no images and no video.
     */
    protected boolean isShowImage = false;
    protected int signType;
    /**
     * Caps the album picker: it may select at most maxImgCount minus the images already chosen, so
     * with 9 and 4 already chosen it offers 5 more.
     */
    protected int maxImgCount = 9; //最大图片数量
    protected NewImagePickerAdapter mAdapter;
    /**
     * Built as a field initializer from this activity, so every permission request in this class
     * goes through the same instance.
     */
    protected RxPermissions rxPermissions = new RxPermissions(this);


    @Override
    public void showLoadingDialog() {
        showLoading(this);
    }

    @Override
    public void hideLoadingDialog() {
        // Stops the loading indicator only while canUpdateUI reports true.
        if (canUpdateUI()) stopLoading();
    }

    /**
     * The dialog positions follow the order the labels are added: 0 takes a picture and 1 opens
     * the album.
     */
    protected void photoClick() {
        List<String> data = new ArrayList<>();
        data.add(ResourceHelper.getString(R.string.take_photos));
        data.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        takePicture();
                        break;
                    case 1:
                        selectPhotoFromAlbum();
                        break;
                    default:
                        break;
                }
            }
        }, data);
    }

    /**
     * The same two-choice pattern for video: position 0 records with the camera and position 1
     * picks from the album.
     */
    protected void videoClick() {
        List<String> data = new ArrayList<>();
        data.add("拍摄");
        data.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        getVideoByRecoding();
                        break;
                    case 1:
                        getVideoFromAlbum();
                        break;
                    default:
                        break;
                }
            }
        }, data);
    }

    /**
     * Needs storage permission and opens Matisse limited to a single video. The selection returns
     * under REQUEST_CODE_SELECT_VIDEO.
     */
    private void getVideoFromAlbum() {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // Reads mImagePaths, so initData must have run first.
                            if (maxImgCount <= mImagePaths.size()) {
                                ToastyUtil.showError("最多只能选择9张图片！");
                                return;
                            }

                            KeyboardUtils.hideSoftInput(NewSendTopicBaseActivity.this);
                            Matisse
                                    .from(NewSendTopicBaseActivity.this)
                                    .choose(MimeType.ofVideo())//选择视频
                                    .countable(true)
                                    .maxSelectable(1) //设置只能选取一个视频文件
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_SELECT_VIDEO);
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    /**
     * Asks for camera and microphone together, and only opens the camera when RxPermissions
     * reports the whole request granted. The clip returns under EXTRA_CODE_RECODING.
     */
    private void getVideoByRecoding() {
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean granted) throws Exception {
                        if (granted) {
                            SoftInputMethodUtil.HideSoftInput(mEditText.getWindowToken());
                            CameraActivity.startOnlyVideo(NewSendTopicBaseActivity.this, EXTRA_CODE_RECODING);
                        } else {
                            showWarningDialog("无法录像，请前往设置允许应用打开相机和录音！");
                        }
                    }
                });
    }

    /**
     * Always builds and returns the dialog, but only shows it while canUpdateUI reports true.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (canUpdateUI()) dialog.show();
        return dialog;
    }

    @Override
    public void showQuitDialog() {
        // Only the positive button finishes the activity; the negative button adds no action of
        // its own.
        new AlertDialog(this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewSendTopicBaseActivity.this.finish();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    public void showWarningDialog(String warningMsg) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(warningMsg)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mAdapter = new NewImagePickerAdapter();
        mAdapter.setOnItemClickListener(this);
        presenter = new SendTopicPresenterImpl(this);
    }

    /**
     * Called with the new topic's id; each subclass decides what happens after a successful send.
     */
    protected abstract void sendTopicSuccess(long topicId);

    /**
     * These contract callbacks do nothing in the base class; subclasses override the ones they
     * need.
     */
    @Override
    public void setNoSubData() {

    }

    @Override
    public void sendTopicSuccess() {

    }

    @Override
    public void sendTopicError() {

    }

    @Override
    public void setClassData(List<ClassListModel.ClassModel> classModels) {

    }

    @Override
    public void setNoClassData() {

    }

    @Override
    public void setSubData(List<TopicSubjectList.TopicSubject> subjects) {

    }

    @Override
    public void upLoadFileError(String errorMsg) {

    }

    @Override
    public void uploadFileSuccess(UploadAttachResult[] results) {

    }

    /**
     * Black and clickable when recording is allowed, gray3 and not clickable when it isn't.
     */
    protected void couldRecording(boolean could) {
        if (could) {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.black));
        } else {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.gray3));
        }
        mSendTopicVideo.setClickable(could);
    }

    /**
     * Reads only the video view's visibility. While a video is shown, both image buttons turn
     * gray3 and stop taking clicks.
     */
    protected void videoShowCheck() {
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mImagePics.setTextColor(getResourceColor(R.color.black));
            mTakePhoto.setTextColor(getResourceColor(R.color.black));
            mImagePics.setClickable(true);
            mTakePhoto.setClickable(true);
        } else {
            mImagePics.setTextColor(getResourceColor(R.color.gray3));
            mTakePhoto.setTextColor(getResourceColor(R.color.gray3));
            mImagePics.setClickable(false);
            mTakePhoto.setClickable(false);
        }
    }

    /**
     * Hides the grid, shows the video view and sets a thumbnail from the file. The path is stored
     * as the view's tag, which the click handler and checkHasData use to tell whether a video is
     * present. videoShowCheck runs last so it sees the view already visible.
     */
    protected void showVideoView(String path) {
        if (mPhotoLayout.getVisibility() == View.VISIBLE) mPhotoLayout.setVisibility(View.GONE);
        if (mVideoView.getVisibility() != View.VISIBLE) mVideoView.setVisibility(View.VISIBLE);
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        mVideoView.setVideo(bitmap);
        mVideoView.setTag(path);
        videoShowCheck();
    }

    /**
     * Creates fresh path lists and sets up the grid as editable, with no add tile and no
     * reordering. It also attaches the preview and delete handlers and the video listeners.
     */
    protected void initData(BGASortableNinePhotoLayout mPhotoLayout, Activity activity) {
        mFiles = new ArrayList<>();
        mImagePaths = new ArrayList<>();
        this.mPhotoLayout = mPhotoLayout;
        // Fixed at nine here, separate from maxImgCount, so changing maxImgCount does not change
        // the grid's limit.
        this.mPhotoLayout.setMaxItemCount(9);
        this.mPhotoLayout.setEditable(true);
        this.mPhotoLayout.setPlusEnable(false);
        this.mPhotoLayout.setSortable(false);

        this.mPhotoLayout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view,
                                             int position, String model, ArrayList<String> models) {
                // Opens the preview screen at the tapped position with the full path list. Its
                // result shares REQUEST_CODE_PREVIEW with the adapter preview in onItemClick.
                Intent intent = new Intent(activity, ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", mImagePaths);  //要加载的数据源
                intent.putExtra("selected_image_position", position); //初始位置
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout,
                                                   View view, int position, String model, ArrayList<String> models) {
                // The item is removed at the same index from both mImagePaths and the grid, so the
                // list and the grid stay aligned.
                mImagePaths.remove(position);
                isShowDelete = !isShowDelete;
                mPhotoLayout.removeItem(position);
            }

            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout,
                                                View view, int position, ArrayList<String> models) {

            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout,
                                                 View view, int position, String model, ArrayList<String> models) {

            }
        });
        this.mPhotoLayout.setCheckDataListener(new BGASortableNinePhotoLayout.CheckDataListener() {
            @Override
            public void checkHasData() {
                // Recording is enabled only when there are no images, no video path in the tag,
                // and isShowImage is false.
                couldRecording(mImagePaths.size() == 0 && mVideoView.getTag() == null && !isShowImage);
            }
        });
        setVideoClick();
        // A null tag is the marker for "no video", which checkHasData and the click handler rely
        // on.
        mVideoView.setTag(null);
    }

    /**
     * Accepts JPEG and PNG only, with the filter set at 10 * 1024 * 1024 = 10,485,760 bytes, plus
     * in-picker capture. With 7 of 9 images already chosen, maxSelectable is 2. A full list stops
     * at the error toast before the picker opens.
     */
    protected void selectPhotoFromAlbum() {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean granted) throws Exception {
                        if (granted) {
                            if (maxImgCount <= mImagePaths.size()) {
                                ToastyUtil.showError("最多只能选择9张图片！");
                                return;
                            }

                            KeyboardUtils.hideSoftInput(NewSendTopicBaseActivity.this);
                            Matisse
                                    .from(NewSendTopicBaseActivity.this)
                                    .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                    .countable(true)
                                    .capture(true)
                                    .addFilter(new JPEGSizeFilter(10 * 1024 * 1024)) //过滤大小
                                    .captureStrategy(new CaptureStrategy(true, "com.mzxztech.ziyanshuyuanteacher.provider")) //开启拍照，并传入androidManifest里配置的provider字段
                                    .maxSelectable(maxImgCount - mImagePaths.size())   //设置张数
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE);
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    protected void takePicture() {
        // Asks for camera permission and shows the settings warning when it is refused.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean granted) throws Exception {
                        if (granted) {
                            ToastyUtil.showInfo("这里跳转拍照");
                        } else {
                            showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                        }
                    }
                });

    }

    protected void setVideoClick() {
        // A tap plays the file whose path is in the tag, passed as a file Uri string, and does
        // nothing when no video is set.
        mVideoView.setOnVideoListItemClickListener(new VideoListItemView.OnVideoListItemViewClickListener() {
            @Override
            public void onVideoListItemViewClick() {
                if (mVideoView.getTag() != null) {
                    String localPath = ((String) mVideoView.getTag());
                    File file = new File(localPath);
                    IntentUtil.playVideo(NewSendTopicBaseActivity.this, Uri.fromFile(file).toString());
                }
            }
        });
        mVideoView.setOnVideoListItemLongClickListener(new VideoListItemView.OnVideoListItemViewLongClickListener() {
            @Override
            public void onVideoListItemViewLongClick() {
                // A long press toggles the remove button between VISIBLE and GONE.
                mVideoView.setRemoveButtonVisibility(mVideoView.getImageRemove().getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        mVideoView.setOnRemoveVideoItemClickListener(new VideoListItemView.OnRemoveVideoItemClickListener() {
            @Override
            public void onRemoveVideoItemClick() {
                // Removal clears the tag first so later checks see no video. It then hides the
                // view, restores the grid, re-enables the image buttons and enables recording
                // again.
                mVideoView.setTag(null);
                mVideoView.setVisibility(View.GONE);
                mVideoView.setRemoveButtonVisibility(View.GONE);
                editInputTools(hasToolsString());
                mPhotoLayout.setVisibility(View.VISIBLE);
                videoShowCheck();
                couldRecording(true);
            }
        });
    }

    //编辑工具的显示
    protected void editInputTools(boolean show) {
    }

    //判断是否有编辑工具 如果没有 直接点击取消删除
    protected boolean hasToolsString() {
        // The base class reports no edit tools, so removing a video calls editInputTools(false)
        // unless a subclass overrides these hooks.
        return false;
    }

    @Override
    public boolean hasVideo() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the image path list is saved; the video path held in the tag is not put in the
        // bundle.
        outState.putSerializable(DATA_IMAGES, mImagePaths);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the list built in initData. onResume runs after this and pushes the restored
        // paths into the grid.
        mImagePaths = (ArrayList<String>) savedInstanceState.getSerializable(DATA_IMAGES);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The REQUEST_CODE_CHOOSE branch only updates mAdapter. Newly picked images reach the grid
        // here, since onResume runs after onActivityResult when returning.
        if (mPhotoLayout != null) mPhotoLayout.setData(mImagePaths);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored, which leaves the current images and video
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE:
                    List<String> selectPaths = Matisse.obtainPathResult(data);
                    if (selectPaths != null) {
                        // New picks are appended to the existing images, not swapped in.
                        mImagePaths.addAll(selectPaths);
                        updateAdapter();
                    }
                    break;
                case REQUEST_CODE_PREVIEW:
                    // The preview result replaces the whole list; when the extra is missing, the
                    // list ends up empty.
                    ArrayList<String> paths = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                    mImagePaths.clear();
                    if (paths != null) mImagePaths.addAll(paths);
                    mAdapter.setData(this, mImagePaths);
                    break;
                case EXTRA_CODE_RECODING:
                    // Any media_type other than 1, including a missing key that defaults to 0,
                    // changes nothing.
                    Bundle bundle = data.getExtras();
                    //1 video
                    int code = bundle.getInt("media_type", 0);

                    if (1 == code) {
                        // The grid is cleared before the video is shown, because images and video
                        // cannot coexist.
                        mImagePaths.clear();
                        mPhotoLayout.setData(mImagePaths);
                        showVideoView((String) bundle.get("files_path"));
                    }
                    break;
                case REQUEST_CODE_SELECT_VIDEO:
                    List<String> selectedVideo = Matisse.obtainPathResult(data);
                    // Only the first path is used; the picker was limited to one item.
                    if (selectedVideo.size() > 0) {
                        mImagePaths.clear();
                        mPhotoLayout.setData(mImagePaths);
                        showVideoView(selectedVideo.get(0));
                    }
                    break;
            }
        }
    }

    private void updateAdapter() {
        mAdapter.setData(this, mImagePaths);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the in-app preview with the current paths and the tapped index. Its edited list
        // comes back through the REQUEST_CODE_PREVIEW branch, which reads "EXTRA_IMAGE_PATH".
        Intent intent = new Intent(this, NewImagePreviewActivity.class);
        intent.putStringArrayListExtra("EXTRA_IMAGE_PATH", mImagePaths);
        intent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }
}

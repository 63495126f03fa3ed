/*
 * Base screen for composing a topic post with text plus either up to nine images or one video, and
 * optionally a voice recording, then uploading those attachments and creating the topic. A
 * subclass first calls initData with its photo grid. The pickers (camera, Matisse gallery,
 * CameraActivity, VoiceHomeworkActivity) report back through onActivityResult into selImageList,
 * the video view's tag or mAudioFile. Sending runs tryDecodeSmallImg2, which compresses media into
 * mFiles, then sendTopic, which uploads them, then createTopicAsync, which posts the topic and
 * hands the new id to the subclass's sendTopicSuccess. The enable and disable helpers keep images
 * and video apart: a chosen video greys out the photo buttons, and selected images grey out the
 * video button.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;

import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vincent.videocompressor.VideoCompress;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LottieLoading;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.VideoListItemView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class SendTopicBaseActivity extends ActivityBase {

    /**
     * Bundle key under which only the selected image paths survive an activity restart; the video
     * and audio state are not saved.
     */
    private static final String DATA_IMAGES = "data_images";
    private static final String TAG = "Test_SendTopicBase";

    /**
     * Request code passed to CameraActivity.startOnlyVideo; onActivityResult reads media_type and
     * files_path from the result under this code.
     */
    public static final int EXTRA_CODE_RECODING = 25;
    protected static final int REQUEST_CODE_RECORD = 27;
    private static final int REQUEST_CODE_SELECT_VIDEO = 26;
    private static final int REQUEST_CODE_PREVIEW = 24;
    private static final int REQUEST_CODE_CHOOSE = 23;

    protected int signType;
    protected Uri tempUri;
    /**
     * Running count of images that failed compression or had no bitmap; createTopicAsync reports
     * it in a warning toast after a successful post.
     */
    private int errorNum = 0;
    private boolean isShowDelete = false;
    /**
     * Local paths of the selected images, in the order shown in the grid; the grid, the preview
     * screen and the upload all read this same list.
     */
    protected ArrayList<String> selImageList;
    /**
     * Restored to true on every upload and create outcome in this class, whether it succeeded or
     * failed.
     */
    protected boolean isClicked = true;
    protected boolean isNowSend = false;
    protected String msgSendTime = "";
    /**
     * One of the conditions checkHasData uses; while true, the video button stays disabled.
     */
    protected boolean isShowImage = false;
    private CompressHelper mCompressor;
    private BGASortableNinePhotoLayout mPhotoLayout;
    /**
     * Upper bound for image picking; the album picker's remaining quota is this minus the current
     * selection size.
     */
    protected int maxImgCount = 9;
    protected RxPermissions rxPermissions;

    //bind control
    @BindView(R.id.send_topic_video)
    protected IconTextView mSendTopicVideo;
    @BindView(R.id.send_topic_pics)
    protected IconTextView mImagePics;
    @BindView(R.id.send_topic_photo)
    protected IconTextView mTakePhoto;
    @BindView(R.id.send_topic_videoView)
    protected VideoListItemView mVideoView;
    @BindView(R.id.send_topic_edit)
    protected EditText mEditText;

    //属性
    protected String content;
    /**
     * Recording returned from VoiceHomeworkActivity; when non-null, sendTopic appends it to the
     * upload list.
     */
    protected File mAudioFile;
    /**
     * Files to upload for one send; tryDecodeSmallImg2 clears it at the start, and sendTopic adds
     * the audio file.
     */
    protected List<File> mFiles;

    /**
     * Selected images always override the caller's flag, so the video button can never be enabled
     * while pictures exist. The flag sets both the text colour and whether the button is
     * clickable.
     */
    protected void couldRecording(boolean flag) {
        if (selImageList != null && selImageList.size() > 0) {
            flag = false;
        }
        if (flag) {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.send_topic_black));
        } else {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.gray3));
        }
        mSendTopicVideo.setClickable(flag);
    }

    /**
     * A visible video view means a video is attached, so both image entry points are greyed out
     * and made unclickable; otherwise they are restored.
     */
    protected void videoShowCheck() {
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mImagePics.setTextColor(getResourceColor(R.color.gray3));
            mTakePhoto.setTextColor(getResourceColor(R.color.gray3));
            mImagePics.setClickable(false);
            mTakePhoto.setClickable(false);
        } else {
            mImagePics.setTextColor(getResourceColor(R.color.send_topic_black));
            mTakePhoto.setTextColor(getResourceColor(R.color.send_topic_black));
            mImagePics.setClickable(true);
            mTakePhoto.setClickable(true);
        }
    }

    /**
     * The video path is kept as the view's tag, and other code treats a non-null tag as "a video
     * is attached". The upload, the play handler and checkHasData all read it, so the tag must be
     * set here and cleared on removal.
     */
    protected void showVideoView(String path) {
        if (mPhotoLayout.getVisibility() == View.VISIBLE) {
            mPhotoLayout.setVisibility(View.GONE);
        }
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 2);
        mVideoView.setVideo(bitmap);
        mVideoView.setTag(path);
        videoShowCheck();
    }

    /**
     * Opens the video-only camera without asking for permissions first; getVideoByRecoding makes
     * the same call only after CAMERA and RECORD_AUDIO are granted.
     */
    protected void takeVideoClickDo() {
        SoftInputMethodUtil.HideSoftInput(mEditText.getWindowToken());
        CameraActivity.startOnlyVideo(SendTopicBaseActivity.this, EXTRA_CODE_RECODING);
    }

    /**
     * Must run before any picker or send method, because it creates rxPermissions, mFiles,
     * selImageList and the compressor, and stores the grid that the other methods update. The grid
     * is editable but has no plus tile and cannot be reordered, so images are added only through
     * photoClick.
     */
    protected void initData(BGASortableNinePhotoLayout mPhotoLayout, Activity activity) {
        rxPermissions = new RxPermissions(this);
        mFiles = new ArrayList<>();
        selImageList = new ArrayList<>();

        this.mPhotoLayout = mPhotoLayout;
        this.mPhotoLayout.setMaxItemCount(9);
        this.mPhotoLayout.setEditable(true);
        this.mPhotoLayout.setPlusEnable(false);
        this.mPhotoLayout.setSortable(false);
        this.mPhotoLayout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // The preview gets the whole list plus the tapped index; its returned list
                // replaces selImageList under REQUEST_CODE_PREVIEW.
                Intent photoPickerPreviewIntent = new Intent(SendTopicBaseActivity.this, NewImagePreviewActivity.class);
                photoPickerPreviewIntent.putStringArrayListExtra("EXTRA_IMAGE_PATH", selImageList);
                photoPickerPreviewIntent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Removes by position from the backing list and then rebinds the grid, so the list
                // and the grid stay the same length.
                selImageList.remove(position);
                isShowDelete = !isShowDelete;
                mPhotoLayout.setData(selImageList);
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            }
        });
        this.mPhotoLayout.setCheckDataListener(new BGASortableNinePhotoLayout.CheckDataListener() {
            @Override
            public void checkHasData() {
                // The video button is enabled only when nothing else is attached: no images, no
                // video tag, isShowImage false and no audio file.
                couldRecording(selImageList.size() == 0 && mVideoView.getTag() == null && !isShowImage && mAudioFile == null);
            }
        });
        setVideoClick();
        // Clears any stale tag so the "video attached" checks start as false.
        mVideoView.setTag(null);
        // Images are scaled to fit within 1040x1040 and re-encoded as JPEG at quality 80. The
        // output is written to the public Pictures directory, and tryDecodeSmallImg2 uploads these
        // files instead of the originals.
        mCompressor = new CompressHelper.Builder(this)
                .setMaxHeight(1040f)
                .setMaxWidth(1040f)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build();
    }

    protected void photoClick(Activity activity) {
        // The limit of 9 is hard-coded here, separate from maxImgCount.
        if (selImageList.size() >= 9) {
            ToastyUtil.showError("最多只能选择9张照片！");
        } else {
            final List<String> list = new ArrayList<>();
            list.add(ResourceHelper.getString(R.string.take_photos));
            list.add(ResourceHelper.getString(R.string.choose_photos));
            SelectDialog.SelectDialogListener listener = new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the take-photo entry and position 1 the album entry, matching
                    // the order in which list was filled above.
                    switch (position) {
                        case 0:
                            takePicture(activity);
                            break;
                        case 1:
                            selectPhotoFromAlbum();
                            break;
                    }
                }
            };
            showDialog(listener, list);
        }
    }

    protected void takePicture(final Activity activity) {
        // RxPermissions emits the grant result asynchronously; tempUri is stored only when the
        // camera permission is granted, and onActivityResult needs it to find the captured image.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                    tempUri = PhotoUtil.camera(activity);
                } else {
                    showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                }
            }
        });
    }

    /**
     * The dialog is built in every case but shown only while canUpdateUI allows it, so a caller
     * can receive a dialog that never appeared.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, list);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    protected void selectPhotoFromAlbum() {
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // The remaining quota is checked again inside the permission callback,
                            // because the selection may have changed since the dialog opened.
                            if (maxImgCount <= selImageList.size()) {
                                ToastyUtil.showError("最多只能选择9张图片！");
                            } else {
                                KeyboardUtils.hideSoftInput(SendTopicBaseActivity.this);
                                // The picker accepts only JPEG and PNG, offers in-picker capture
                                // and filters by a 10 MB limit (10*1024*1024 bytes). It allows up
                                // to maxImgCount minus the current count, for example 9 - 4 = 5,
                                // and its paths come back under REQUEST_CODE_CHOOSE.
                                Matisse.from(SendTopicBaseActivity.this)
                                        .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                        .countable(true)
                                        .capture(true)
                                        .addFilter(new JPEGSizeFilter(10 * 1024 * 1024))
                                        .captureStrategy(new CaptureStrategy(true, "com.mzxztech.ziyanshuyuanteacher.provider"))
                                        .maxSelectable(maxImgCount - selImageList.size())
                                        .imageEngine(new GlideEngine())
                                        .forResult(REQUEST_CODE_CHOOSE);
                            }
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    /**
     * The type and group flag are passed through as extras; the recorded file and its duration
     * come back under REQUEST_CODE_RECORD.
     */
    protected void voiceClick(int type, boolean isGroup) {
        Intent intent = new Intent(this, VoiceHomeworkActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("flag", isGroup);
        startActivityForResult(intent, REQUEST_CODE_RECORD);
    }

    protected void videoClick() {
        final List<String> list = new ArrayList<>();
        list.add("拍摄");
        list.add(ResourceHelper.getString(R.string.choose_photos));
        SelectDialog.SelectDialogListener listener = new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 records a new video and position 1 picks one from the album.
                switch (position) {
                    case 0:
                        getVideoByRecoding();
                        break;
                    case 1:
                        getVideoFromAlbum();
                        break;
                }
            }
        };
        showDialog(listener, list);
    }

    private void getVideoFromAlbum() {
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if (maxImgCount <= selImageList.size()) {
                                ToastyUtil.showError("最多只能选择9张图片！");
                            } else {
                                KeyboardUtils.hideSoftInput(SendTopicBaseActivity.this);
                                // Exactly one video may be chosen; its path returns under
                                // REQUEST_CODE_SELECT_VIDEO, where the first entry is shown.
                                Matisse.from(SendTopicBaseActivity.this)
                                        .choose(MimeType.ofVideo())
                                        .countable(true)
                                        .maxSelectable(1)
                                        .imageEngine(new GlideEngine())
                                        .forResult(REQUEST_CODE_SELECT_VIDEO);
                            }
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    private void getVideoByRecoding() {
        // With several permissions, RxPermissions emits true only if all of them are granted, so
        // recording starts only with both the camera and microphone.
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            SoftInputMethodUtil.HideSoftInput(mEditText.getWindowToken());
                            CameraActivity.startOnlyVideo(SendTopicBaseActivity.this, EXTRA_CODE_RECODING);
                        } else {
                            showWarningDialog("无法录像，请前往设置允许应用打开相机和录音！");
                        }
                    }
                });
    }

    /**
     * The positive button's listener does nothing extra; the dialog just shows the message under a
     * fixed title.
     */
    public void showWarningDialog(String msg) {
        new AlertDialog(SendTopicBaseActivity.this).builder().setCancelable(true).setTitle("提示").setMsg(msg)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    protected void showAlertDialog(String msg) {
        new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg(msg)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * The unit index comes from log base 1024 of the size, truncated, and the value is then
     * divided by 1024 to that power and shown with at most one decimal. For example, 1536 gives
     * index 1 and 1.5, so "1.5 KB"; 5000000 gives index 2 and about 4.77, so "4.8 MB". Zero or
     * negative sizes return "0" with no unit.
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 尝试对图片压缩
     */
    protected void tryDecodeSmallImg2(final List<Long> groupResId, final int topicType, final int topicSubType
            , final String title, final String content, final String award, final boolean showHome, final boolean showGroup
            , final long msgActivityResID, final long msgHonorResID, final int signType, final String msgSendTime
            , final HashMap<Long, List<Long>> childIdResIds) {
        // Each send starts from an empty upload list, so files from an earlier attempt are not
        // uploaded again.
        mFiles.clear();
        // A visible, tagged video view takes priority, so the video path uploads only the video
        // (plus any audio) and no images.
        if (mVideoView.getVisibility() == View.VISIBLE && mVideoView.getTag() != null) {
            String outPutPath, destPath;
            destPath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
            outPutPath = destPath;
            // Compression runs asynchronously and reports through the listener. Both success and
            // failure continue to sendTopic: success uploads the compressed temp .mp4, and failure
            // falls back to the original file stored in the tag.
            VideoCompress.compressVideoMedium((String) mVideoView.getTag(), outPutPath, new VideoCompress.CompressListener() {
                LottieLoading loading = new LottieLoading(R.string.video_loading_text);

                private void showDownloadDialog() {
                    // The loading dialog is shown only while this window's decor view is visible
                    // on screen.
                    final Dialog d = loading.showLoading(SendTopicBaseActivity.this, R.raw.video_loading);
                    if (getWindow().getDecorView().isShown()) {
                        d.show();
                    }
                }

                @Override
                public void onStart() {
                    showDownloadDialog();
                }

                @Override
                public void onSuccess() {
                    loading.dismiss();
                    // The compression dialog is swapped for the general loading indicator, which
                    // stays up through the upload and is stopped on failure paths later.
                    showLoading(SendTopicBaseActivity.this);
                    ToastyUtil.showInfo("视频压缩成功，正在上传");
                    mFiles.add(new File(destPath));
                    sendTopic(groupResId, topicType, topicSubType, title, content, award, showHome, showGroup, msgActivityResID, msgHonorResID, signType, msgSendTime, childIdResIds);
                }

                @Override
                public void onFail() {
                    loading.dismiss();
                    showLoading(SendTopicBaseActivity.this);
                    ToastyUtil.showWarning("视频压缩失败，正在上传原视频");
                    mFiles.add(new File((String) mVideoView.getTag()));
                    sendTopic(groupResId, topicType, topicSubType, title, content, award, showHome, showGroup, msgActivityResID, msgHonorResID, signType, msgSendTime, childIdResIds);
                }

                @Override
                public void onProgress(float v) {
                    // Compression progress is forwarded to the Lottie dialog while the video
                    // compresses.
                    loading.updateProgress(v);
                }
            });
        } else {
            // The image path compresses synchronously on the calling thread, one file at a time,
            // before sendTopic runs.
            showLoading(this);
            for (int i = 0; i < selImageList.size(); i++) {
                String img = selImageList.get(i);
                final File imgFile = new File(img);
                try {
                    File resultFileTmp = mCompressor.compressToFile(imgFile);
                    LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩前Size : %s", i, getReadableFileSize(imgFile.length())));
                    LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩后Size : %s", i, getReadableFileSize(resultFileTmp.length())));
                    mFiles.add(resultFileTmp);
                } catch (Exception e) {
                    errorNum++;
                    e.printStackTrace();
                }
            }
            sendTopic(groupResId, topicType, topicSubType, title, content, award, showHome, showGroup, msgActivityResID, msgHonorResID, signType, msgSendTime, childIdResIds);
        }
    }

    protected void sendTopic(final List<Long> groupResId, final int topicType, final int topicSubType, final String title, final String content
            , final String award, final boolean showHome, final boolean showGroup, final long msgActivityResID, final long msgHonorResID
            , final int signType, final String msgSendTime, final HashMap<Long, List<Long>> childIdResIds) {
        Log.e(TAG, "需要上传图片的集合size:" + mFiles.size());
        // Audio is appended after the media files, so it is uploaded in the same batch as them.
        if (mAudioFile != null) {
            mFiles.add(mAudioFile);
        }

        // With nothing to upload, the topic is created directly with no attachment results.
        if (mFiles.size() == 0) {
            createTopicAsync(groupResId, topicType, topicSubType, title, content, null, award, showHome, showGroup, msgActivityResID, msgHonorResID, signType, msgSendTime, childIdResIds);
        } else {//上传文件
            AppService.getInstance().uploadAttachAsync(mFiles, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
                @Override
                public void onError(ErrorInfo error) {
                    isClicked = true;
                    ToastyUtil.showError("上传文件失败:" + error.error.getMessage());
                    stopLoading();
                }

                @Override
                public void onComplete(ApiDataResult<UploadAttachResult[]> m) {
                    isClicked = true;
                    // A response without data is shown as an error, but the topic is still
                    // created, just without attachments.
                    if (m == null || m.data == null) {
                        ToastyUtil.showError("上传文件失败!");
                        createTopicAsync(groupResId, topicType, topicSubType, title, content, null, award, showHome, showGroup, msgActivityResID, msgHonorResID, signType, msgSendTime, childIdResIds);
                    } else {
                        Log.e(TAG, "文件上传成功");
                        createTopicAsync(groupResId, topicType, topicSubType, title, content, m.data, award, showHome, showGroup, msgActivityResID, msgHonorResID, signType, msgSendTime, childIdResIds);
                    }
                }
            });
        }
    }

    /**
     * The attachment array is turned into a list, or an empty list when null, before the service
     * call.
     */
    protected void createTopicAsync(final List<Long> groupResId, final int topicType, final int topicSubType, final String title, final String content
            , final UploadAttachResult[] m, final String award, final boolean showHome, final boolean showGroup
            , final long msgActivityResID, final long msgHonorResID, final int signType, final String msgSendTime
            , final HashMap<Long, List<Long>> childIdResIds) {
        // Only when isNowSend is set and a time exists is the time passed through
        // TimeUtils.getCorrectTime; otherwise the given msgSendTime, possibly null or empty, goes
        // out unchanged.
        String msg = isNowSend && msgSendTime != null ? TimeUtils.getCorrectTime(msgSendTime) : msgSendTime;
        AppService.getInstance().createTopicAsync(groupResId, topicType, topicSubType, title, content, m != null ? Arrays.asList(m) : new ArrayList<UploadAttachResult>(), award, showHome, showGroup, msgActivityResID, msgHonorResID, signType, msg, childIdResIds, new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
            @Override
            public void onError(ErrorInfo info) {
                isClicked = true;
                ToastyUtil.showError("异常，发送话题失败：" + info.error.getMessage());
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<CreateTopicResult> result) {
                isClicked = true;
                // Success needs a non-null result, non-null data and resultCode 0. On success
                // stopLoading is not called here; the subclass's sendTopicSuccess receives the new
                // topic id.
                if (result != null && result.data != null && result.resultCode == 0) {//code为0表示成功
                    if (errorNum != 0) {
                        ToastyUtil.showWarning("话题发送成功，但有" + errorNum + "张图片上传失败！");
                    }
                    Log.e(TAG, "onComplete: 话题发送成功！");
                    sendTopicSuccess(result.data.topicid);
                } else {
                    if (result != null) {
                        ToastyUtil.showError("发送话题失败：" + result.resultMsg);
                    } else {
                        ToastyUtil.showError("发送话题失败,未知错误！");
                    }
                    // Every failure path stops the loading indicator so the screen is usable
                    // again.
                    stopLoading();
                }
            }
        });
    }

    /**
     * Called after the server confirms the topic, with the id it returned.
     */
    protected abstract void sendTopicSuccess(long topicId);

    protected void setVideoClick() {
        mVideoView.setOnVideoListItemClickListener(new VideoListItemView.OnVideoListItemViewClickListener() {
            @Override
            public void onVideoListItemViewClick() {
                // A tap plays the attached file through IntentUtil as a file Uri string, and does
                // nothing when no video is set.
                if (mVideoView.getTag() != null) {
                    String filePath = (String) mVideoView.getTag();
                    File videoFile = new File(filePath);
                    IntentUtil.playVideo(SendTopicBaseActivity.this, Uri.fromFile(videoFile).toString());
                }
            }
        });

        mVideoView.setOnVideoListItemLongClickListener(new VideoListItemView.OnVideoListItemViewLongClickListener() {
            @Override
            public void onVideoListItemViewLongClick() {
                // A long press toggles the remove button between visible and gone.
                mVideoView.setRemoveButtonVisibility(mVideoView.getImageRemove().getVisibility() == View.GONE
                        ? View.VISIBLE : View.GONE);
            }
        });

        mVideoView.setOnRemoveVideoItemClickListener(new VideoListItemView.OnRemoveVideoItemClickListener() {
            @Override
            public void onRemoveVideoItemClick() {
                // Removing a video reverses showVideoView. It clears the tag, hides the view,
                // shows the grid again, re-enables the photo buttons and asks couldRecording to
                // enable the video button, which still stays off if images are selected.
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

    /**
     * Hook for subclasses; the base returns false, and the value is passed to editInputTools when
     * a video is removed.
     */
    protected boolean hasToolsString() {
        return false;
    }

    /**
     * A null bitmap counts as a failed image. A successful write adds the JPEG, written at quality
     * 100, to mFiles, while an IOException is only logged and neither counted nor added.
     */
    protected void saveBitmapFile(Bitmap bitmap, String resultPath) {
        if (bitmap == null) {
            errorNum++;
            return;
        }
        Log.e(TAG, "文件路径:" + resultPath);
        File file = new File(resultPath);//将要保存图片的路径
        try {
            FileOutputStream bos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            mFiles.add(file);
            Log.e(TAG, "图片压缩后大小：" + file.length() / 1024 + "KB");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "失败：" + e.getMessage());
        }
    }

    /**
     * Empty hook that subclasses override to adjust their input tools.
     */
    protected void editInputTools(boolean flag) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is stored before the superclass call.
        outState.putSerializable(DATA_IMAGES, selImageList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list is replaced wholesale from the saved bundle, before onResume rebinds the grid.
        selImageList = (ArrayList<String>) savedInstanceState.getSerializable(DATA_IMAGES);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The grid exists only after initData, so the null check covers a resume that happens
        // before setup.
        if (mPhotoLayout != null) {
            mPhotoLayout.setData(selImageList);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, including the camera.
        if (resultCode != RESULT_OK) {
            return;
        }
        //相机
        if (50 == requestCode) {
            // The camera branch relies on tempUri, which only takePicture sets here, and it runs
            // before the null-data check because it reads the path from tempUri rather than from
            // the intent.
            if (tempUri == null) {
                return;
            }
            String cameraPath = PhotoUtil.getImageUrlFromActivityResult(this, tempUri);
            selImageList.add(cameraPath);
            mPhotoLayout.setData(selImageList);
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case EXTRA_CODE_RECODING://拍摄
                Bundle bundle = data.getExtras();
                int type = bundle.getInt("media_type", 0);
                // Only media_type 1 is handled, as video; other types from the camera screen are
                // ignored. The images are cleared first because images and video cannot coexist.
                if (1 == type) {
                    //视频，单独处理
                    selImageList.clear();
                    mPhotoLayout.setData(selImageList);
                    String path = (String) bundle.get("files_path");
                    showVideoView(path);
                }
                break;
            case REQUEST_CODE_CHOOSE:
                List<String> imgTmpList = Matisse.obtainPathResult(data);
                if (imgTmpList != null) {
                    // Gallery paths are appended to the existing selection, not swapped in for it.
                    selImageList.addAll(imgTmpList);
                    mPhotoLayout.setData(selImageList);
                }
                break;
            case REQUEST_CODE_PREVIEW:
                ArrayList<String> tmpSelImageList = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                // The preview's returned list replaces the selection entirely, so deletions made
                // in the preview take effect here; a missing list leaves it empty.
                selImageList.clear();
                if (tmpSelImageList != null) {
                    selImageList.addAll(tmpSelImageList);
                }
                mPhotoLayout.setData(selImageList);
                break;
            case REQUEST_CODE_SELECT_VIDEO:
                //视频，只选一次
                List<String> videoList = Matisse.obtainPathResult(data);
                // Only the first chosen path is used, and the image selection is cleared before
                // the video is shown.
                if (videoList.size() > 0) {
                    selImageList.clear();
                    mPhotoLayout.setData(selImageList);
                    final String videoPath = videoList.get(0);
                    showVideoView(videoPath);
                }
                break;
            case REQUEST_CODE_RECORD:
                Bundle record = data.getExtras();
                // A result with no extras leaves mAudioFile unchanged.
                if (record == null) return;
                mAudioFile = (File) record.getSerializable("com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_AUDIO");
                // The duration text from the recorder is handed to the subclass's showAudioLayout.
                showAudioLayout(record.getString("com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_TIME"));
                break;
        }
    }

    /**
     * Empty hook for subclasses that display the recorded audio and its duration.
     */
    protected void showAudioLayout(String time) {
    }

    /**
     * Reads the sign type, the scheduled send time and the time-type flag (default false) from the
     * launching intent. createTopicAsync later uses isNowSend to decide whether the time goes
     * through TimeUtils.getCorrectTime.
     */
    protected void getDataFromSms(Intent intent) {
        signType = intent.getExtras().getInt("sms_type");
        msgSendTime = intent.getExtras().getString("sms_time");
        isNowSend = intent.getExtras().getBoolean("sms_time_type", false);
    }

}

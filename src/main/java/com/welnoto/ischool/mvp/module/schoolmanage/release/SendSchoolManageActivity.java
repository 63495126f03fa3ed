/*
 * Lets a user publish one school-style post made of a single photo, an honor and up to 200
 * characters of text, after the people in the photo have been recognised. A photo comes from the
 * camera or the album, is compressed and handed to the presenter for face recognition; while that
 * runs, a background thread and a handler animate the dots in a dialog. The confirmation screen
 * returns the recognised users, and only then is the photo shown. The text, the photo, the honor
 * fields, mModels and userData are shared across the callbacks, and every path that drops the
 * photo also clears the recognition results. Publishing first checks that state, then builds the
 * prefixed text and the comma-joined uid list and passes them with a fresh compressed photo to the
 * presenter.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ChooseHonorActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.module.schoolmanage.release.info.RecognitionInfoActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.NewPhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Implements the contract's View so the presenter can report loading, recognition and publish
 * results, while this activity keeps all the draft state between those calls.
 */
public class SendSchoolManageActivity extends ActivityBase implements SendSchoolManageContract.View {
    /**
     * Request code for the honor chooser; its result is read only when the result code is 100.
     */
    public static final int                         REQUEST_CODE_HONOR = 4352;
    /**
     * Request code for the recognition confirmation screen; only a RESULT_OK result with data
     * keeps the photo and fills mModels and userData.
     */
    public static final int                         REQUEST_CODE_SUC = 1024;
    private static final int REQUEST_CODE_CHOOSE        = 23;//定义选择图片的请求码
    private static final int REQUEST_CODE_PREVIEW       = 24;//定义查看大图的请求码

    private static final String TAG = "SendSchoolManageActivit";

    /**
     * Created in init, replaceable through setPresenter, and unsubscribed and nulled in onDestroy.
     */
    SendSchoolManagePresenter mPresenter;
    /**
     * School id from the launching intent; on release it goes through Long.valueOf, so a null or
     * non-numeric value throws NumberFormatException there.
     */
    private String mSid;

    @BindView(R.id.editText)
    EditText mEditText;
    @BindView(R.id.photoLayout)
    BGASortableNinePhotoLayout mPhotoLayout; // 显示九宫格图片的layout

    /**
     * Stays 0 until the honor chooser returns, and 0 makes checkCanRelease refuse to publish.
     */
    private long   mHonorId;// 所选择的勋章 id

    CompressHelper mCompressor;// 压缩照片

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.iv_honor_icon)
    ImageView mIvHonorIcon;
    @BindView(R.id.tv_honor_content)
    TextView  mTvHonorContent;
    @BindView(R.id.tv_num)
    TextView  mTvNum; // 当前可输入字数

    private String mHonorContent; // 所选择的勋章内容
    private String mHonorIconUrl; // 所选择的勋章图标
    @BindView(R.id.send_honor_arrow)
    IconTextView   mSendHonorArrow;

    @BindView(R.id.tv_send_photo)
    IconTextView mTvSendPhoto;

    @BindView(R.id.tv_person)
    TextView     mTvPerson;
    @BindView(R.id.layout_person)
    LinearLayout mLayoutPerson;

    /**
     * Album picks are capped at maxImgCount minus the photos already selected, so with 1 and an
     * empty list exactly one pick is allowed.
     */
    protected int                     maxImgCount  = 1;// 允许选择图片最大数
    /**
     * Index 0 is the photo that is compressed for recognition and again for upload.
     */
    protected ArrayList<String>       selImageList;    // 当前选中的图片路径列表

    /**
     * Set by takePicture; the camera result is ignored while it is still null.
     */
    Uri mTempUri; // 拍摄照片的本地路径

    /**
     * Users confirmed on the recognition screen; their uids are joined for upload, and an empty
     * list blocks release. The result intent can replace this list with another instance.
     */
    private List<UserInfoList.UserInfoModel>       mModels = new ArrayList<>();
    /**
     * Text listing the recognised users shown in mTvPerson; reset to empty whenever the photo is
     * dropped.
     */
    private String                                 userData;

    private boolean isShowDelete = false;

    /**
     * Recognition progress dialog; created in showFaceRecognitionDialog and dismissed in
     * hideFaceRecognitionDialog.
     */
    Dialog progressDialog; // 显示提示框

    TextView mTvLoading; // 加载文字

    /**
     * Turns counter messages from the animation thread into cycling loading text. It holds the
     * activity only weakly, so a queued message cannot keep a finished activity alive, and such
     * messages are dropped once the activity is collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SendSchoolManageActivity> mWeakReference;

        MyHandler(SendSchoolManageActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final SendSchoolManageActivity activity = mWeakReference.get();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // arg1 is the running counter, and modulo 3 picks one, two or three dots; for
                    // example, counter 4 gives 1 and shows two dots.
                    switch (msg.arg1%3) {
                        case 0:
                            activity.mTvLoading.setText("人脸信息识别中.");
                            break;
                        case 1:
                            activity.mTvLoading.setText("人脸信息识别中..");
                            break;
                        case 2:
                            activity.mTvLoading.setText("人脸信息识别中...");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Incremented on each tick and never reset, so a later dialog continues the dot cycle where
     * the previous one stopped.
     */
    private int count; // 加载动画计数
    private MyHandler mHandler;
    private Thread mThread;
    /**
     * Loop condition of the animation thread; it is written on the UI thread and read on the
     * worker.
     */
    boolean flag = true; // 控制循环

    RxPermissions rxPermissions;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Uses the confirmation screen's extra key for the school id, the same key under which
        // recognitionSuccess forwards mSid.
        mSid = this.getIntent().getStringExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_SID");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The list, the permission helper and the presenter must exist before selectPhoto runs at
        // the end of init.
        selImageList = new ArrayList<>();
        rxPermissions = new RxPermissions(this);
        mPresenter = new SendSchoolManagePresenter(this);

        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
        mTitleView.setTitle("校风发布");
        mTitleView.setRightButtonText("发布");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCanRelease();
            }
        });
        // A single-photo grid with no add cell and no dragging; new photos come only through
        // tv_send_photo.
        mPhotoLayout.setMaxItemCount(1);
        mPhotoLayout.setEditable(true);
        mPhotoLayout.setPlusEnable(false);
        mPhotoLayout.setSortable(false);
        mPhotoLayout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Sends the whole list and the tapped position; the list that comes back replaces
                // selImageList under REQUEST_CODE_PREVIEW.
                Intent photoPreviewIntent = new Intent(SendSchoolManageActivity.this, NewImagePreviewActivity.class);
                photoPreviewIntent.putStringArrayListExtra("EXTRA_IMAGE_PATH", selImageList);
                photoPreviewIntent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(photoPreviewIntent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Recognition results belong to this photo, so deleting it also clears them, hides
                // the person row and re-enables the photo button.
                selImageList.remove(position);
                isShowDelete = !isShowDelete;
                mPhotoLayout.setData(selImageList);
                mPhotoLayout.setVisibility(View.GONE);
                mModels.clear();
                userData = "";
                mLayoutPerson.setVisibility(View.GONE);

                checkCanSelectPhoto();// 检查是否可继续添加照片了
            }

            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            }
        });
        // 输入内容变化监听
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkRemainWords();// 检查可输入字数
            }
        });
        // 图片压缩
        mCompressor = new CompressHelper.Builder(this)
                .setMaxHeight(1040.0F)
                .setMaxWidth(1040.0F)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build();

        // Opens the camera/album chooser at once; the list is still empty, so the one-photo check
        // passes.
        selectPhoto(); // 进入页面直接选择图片
    }

    /**
     * 检查可输入字数
     */
    @SuppressLint("SetTextI18n")
    private void checkRemainWords() {
        // Counts the trimmed text, so leading and trailing spaces are not counted; going over 200
        // only turns the counter red, and checkCanRelease enforces the limit.
        String content = mEditText.getText().toString().trim();
        mTvNum.setText(content.length() + "/200");
        if (content.length() > 200) {
            mTvNum.setTextColor(getResourceColor(R.color.red));
        } else {
            mTvNum.setTextColor(getResourceColor(R.color.blue));
        }
    }

    /**
     * 检查是否可发布
     */
    private void checkCanRelease() {
        // Checks run in order (honor, photo, length, recognised users), and the first failure
        // shows its toast and returns, so only one error appears at a time.
        String content = mEditText.getText().toString().trim();

        if (mHonorId == 0 || TextUtils.isEmpty(mHonorContent)) {
            ToastyUtil.showError("请选择勋章！");
            return;
        }
        if (selImageList.size() == 0) {
            ToastyUtil.showError("请选择照片！");
            return;
        }
        if (content.length() > 200) {
            ToastyUtil.showError("输入内容不能超过200字！");
            return;
        }
        if (mModels == null || mModels.size() == 0) {
            ToastyUtil.showError("必须要有识别的对象！");
            return;
        }

        // Joins uids with commas and then removes the trailing one, which works because an empty
        // mModels has already returned above; uids 5 and 9 give "5,9".
        StringBuilder uids = new StringBuilder();
        for (UserInfoList.UserInfoModel informationModel : mModels) {
            uids.append(informationModel.uid);
            uids.append(",");
        }
        uids.deleteCharAt(uids.length() - 1);

        StringBuilder text = new StringBuilder();
        // The honor content is split as type:name. When the type matches one of the two known
        // honor types, that type's prefix, the quoted name, an exclamation mark and four spaces go
        // in front of the text. Any other form adds nothing, and text after a second colon is
        // dropped because only s[1] is used.
        String[] s = mHonorContent.split(":");
        if (s.length >= 2) {
            if (s[0].equals(ResourceHelper.getString(R.string.honor_type1))) {
                text.append(ResourceHelper.getString(R.string.honor_create_1_prefix));
                text.append("\"");
                text.append(s[1]);
                text.append("\"!    ");
            } else if (s[0].equals(ResourceHelper.getString(R.string.honor_type2))) {
                text.append(ResourceHelper.getString(R.string.honor_create_2_prefix));
                text.append("\"");
                text.append(s[1]);
                text.append("\"!    ");
            }
        }
        // The user's text always follows the optional prefix; the photo is then compressed again
        // from its original path and uploaded with the school id, the joined uids and the honor
        // id.
        text.append(content);

        // 压缩照片
        File newFile = mCompressor.compressToFile(new File(selImageList.get(0)));
        // 上传
        mPresenter.sendTopicAsync(Long.valueOf(mSid), text.toString(), newFile, uids.toString(), mHonorId);
    }

    /**
     * 捕获返回按钮，针对 back 按钮点击
     * @param keyCode 按键码
     * @param event 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to the same confirmation dialog as the title back button, so
        // leaving always asks first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera result: it needs the Uri from takePicture and RESULT_OK, and the path is
            // resolved from that Uri rather than from data.
            case 50: // 拍摄图片完成
                if (mTempUri == null) return;
                if (resultCode != RESULT_OK) return;
                String s = NewPhotoUtil.getImageUrlFromActivityResult(this, mTempUri);
                Log.e(TAG, "onActivityResult: path:" + s);
                selImageList.add(s);
                // 显示图片
                mPhotoLayout.setData(selImageList);
                // The grid stays hidden until recognition is confirmed; the REQUEST_CODE_SUC
                // branch shows it.
                mPhotoLayout.setVisibility(View.GONE);
                // 启动人脸识别
                startRecognition();
                // 检查是否可选择照片（最多只能选择一张）
                checkCanSelectPhoto();
                break;
            case REQUEST_CODE_CHOOSE: // 图像选择完成
                // A cancelled album pick returns null data and leaves the draft unchanged.
                if (data == null) return;
                List<String> paths = Matisse.obtainPathResult(data);
                if (paths != null) {
                    selImageList.addAll(paths);
                    // 显示图片
                    mPhotoLayout.setData(selImageList);
                    mPhotoLayout.setVisibility(View.GONE);
                    // 启动人脸识别
                    startRecognition();
                    // 检查是否可选择照片（最多只能选择一张）
                    checkCanSelectPhoto();
                }
                break;
            case REQUEST_CODE_PREVIEW: // 图片查看
                if (data == null) return;
                // The preview returns the possibly shortened list, which replaces the current one;
                // only a null list also clears the recognition results.
                ArrayList<String> images = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                selImageList.clear();
                if (images != null) {
                    selImageList.addAll(images);
                } else {
                    mModels.clear();
                    userData = "";
                    mLayoutPerson.setVisibility(View.GONE);
                }
                mPhotoLayout.setData(selImageList);
                // 检查是否可选择照片（最多只能选择一张）
                checkCanSelectPhoto();
                break;
            case REQUEST_CODE_HONOR: // 勋章选择
                // The honor chooser signals success with result code 100 instead of RESULT_OK; any
                // other code keeps the previous honor.
                if (resultCode != 100) return;
                if (data == null) return;

                // A missing id falls back to 0, which checkCanRelease treats as no honor chosen.
                mHonorId = data.getLongExtra("result_honor_id", 0);
                mHonorContent = data.getStringExtra("result_honor_content");
                mHonorIconUrl = data.getStringExtra("result_honor_url");

                mTvHonorContent.setText(mHonorContent);
                GlideUtil.setRawImage(mHonorIconUrl, mIvHonorIcon);

                break;
            case REQUEST_CODE_SUC: // 人脸识别成功页面反馈
                // Only RESULT_OK with data keeps the recognised users; any other outcome discards
                // the photo as well, so a photo never stays without its confirmed recognition.
                if (resultCode == RESULT_OK && data != null) {
                    // 获取识别到的数据
                    mModels = (List<UserInfoList.UserInfoModel>) data.getSerializableExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_DATA");
                    userData = data.getStringExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_MSG");

                    // The grid becomes visible only here, after confirmation.
                    mLayoutPerson.setVisibility(View.VISIBLE);
                    mPhotoLayout.setVisibility(View.VISIBLE);
                    mTvPerson.setText(userData);

                } else {
                    // 删除已选择的照片
                    selImageList.clear();
                    mPhotoLayout.setData(selImageList);
                    mPhotoLayout.setVisibility(View.GONE);
                    mModels.clear();
                    userData = "";
                    mLayoutPerson.setVisibility(View.GONE);
                    // 检查照片选择
                    checkCanSelectPhoto();
                }


                break;
        }
    }

    /**
     * 启动人脸识别
     */
    private void startRecognition() {
        // 压缩照片
        File newFile = mCompressor.compressToFile(new File(selImageList.get(0)));
        // 启动人脸识别

        if (TextUtils.isEmpty(AppService.getInstance().getAddress())) {
            // An empty recognition server address stops here with a toast after compression has
            // already run; the photo stays selected, but the presenter is not called.
            ToastyUtil.showError("人脸识别服务器为空，请稍后再试。");
            return;
        }
        // The presenter gets the compressed copy and the school id, while selImageList keeps the
        // original path for upload.
        mPresenter.getFaceRecognitionAsync(newFile, mSid);
    }

    /**
     * 检查是可继续点击图片按钮（最多可选择 1 张）
     */
    private void checkCanSelectPhoto() {
        // One photo is the limit: at one or more the button is greyed and made unclickable,
        // otherwise it is restored.
        if (selImageList.size() >= 1) {
            mTvSendPhoto.setTextColor(getResourceColor(R.color.gray3));
            mTvSendPhoto.setClickable(false);
        } else {
            mTvSendPhoto.setTextColor(getResourceColor(R.color.blue));
            mTvSendPhoto.setClickable(true);
        }
    }

    /**
     * 显示退出界面
     */
    private void showQuitDialog() {
        // Only the positive button finishes the activity, and the draft is discarded; the negative
        // button's listener is empty.
        new AlertDialog(this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    @OnClick({R.id.layout_person, R.id.layout_honor, R.id.tv_send_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_person: // 查看人员列表界面
                Intent intent = new Intent(this, RecognitionInfoActivity.class);
                // Sends the confirmed users to the list screen, which is started without expecting
                // a result.
                intent.putExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_DATA", (Serializable) mModels);
                startActivity(intent);
                break;
            case R.id.layout_honor: // 选择勋章
                // Passes the current honor id (0 if none) and the request code that
                // onActivityResult handles.
                ChooseHonorActivity.startSelectHonor(this, mHonorId, REQUEST_CODE_HONOR);
                break;
            case R.id.tv_send_photo: // 选择照片
                selectPhoto();
                break;
        }
    }

    /**
     * 显示选择附图方式列表
     */
    private void selectPhoto() {
        // This guard also covers the automatic call from init and the call from clickRePhoto,
        // which clears the list first.
        if (selImageList.size() >= 1) {
            ToastyUtil.showError("最多只能选择一张图片！");
            return;
        }

        List<String> options = new ArrayList<>();
        options.add(ResourceHelper.getString(R.string.take_photos));
        options.add(ResourceHelper.getString(R.string.choose_photos));

        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in which the options were added: 0 is the camera, 1
                // is the album.
                switch (position) {
                    case 0:
                        takePicture();
                        break;
                    case 1:
                        selectFromAlbum();
                        break;
                }
            }
        }, options);
    }

    /**
     * 显示选择菜单
     */
    private void showDialog(SelectDialog.SelectDialogListener itemsOnClick, List<String> options) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, itemsOnClick, options);
        // The dialog appears only when canUpdateUI allows it; otherwise nothing happens.
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    /**
     * 启动系统相机拍摄图片
     */
    private void takePicture() {
        // Asks for camera permission first; on grant the returned Uri is kept so the capture
        // result can be read back from it.
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            Log.d("picture", "Thread is:" + Thread.currentThread().getName());

                            mTempUri = NewPhotoUtil.takePicture(SendSchoolManageActivity.this);
                        } else {
                            showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                        }
                    }
                });
    }

    /**
     * Informational only; the single button's listener is empty.
     */
    public void showWarningDialog(String msg){
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(msg)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();
    }

    /**
     * 启动 Matisse 选择照片
     */
    private void selectFromAlbum() {
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // With maxImgCount at 1, any selected photo blocks the album.
                            if (maxImgCount <= selImageList.size()){
                                ToastyUtil.showError("最多只能选择9张图片！");
                            } else {
                                KeyboardUtils.hideSoftInput(SendSchoolManageActivity.this);
                                // The picker shows only JPEG and PNG, adds JPEGSizeFilter with 10
                                // * 1024 * 1024 = 10485760 bytes, offers in-picker capture, allows
                                // only the remaining slots, and returns under REQUEST_CODE_CHOOSE.
                                Matisse.from(SendSchoolManageActivity.this)
                                        .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))//只显示 JPEG 和 PNG 图片
                                        .countable(true)//有序选择图片
                                        .capture(true)//选择照片时，是否显示拍照
                                        .addFilter(new JPEGSizeFilter(10 * 1024 *1024))
                                        .captureStrategy(new CaptureStrategy(true, "com.mzxztech.ziyanshuyuanteacher.provider"))//参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2与 AndroidManifest中authorities值相同
                                        .maxSelectable(maxImgCount - selImageList.size())
                                        .imageEngine(new GlideEngine())
                                        .forResult(REQUEST_CODE_CHOOSE);//请求码
                            }
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_school_manage;
    }

    @Override
    public void setPresenter(SendSchoolManageContract.Presenter presenter) {
        // The cast expects a SendSchoolManagePresenter; any other implementation throws
        // ClassCastException.
        mPresenter = (SendSchoolManagePresenter) presenter;
    }

    @Override
    public void showLoading() {
        showLoading(this);
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void showFailedDialog() { // 人脸识别失败弹框

        // Retry dismisses the dialog and reopens photo selection; cancel discards the photo and
        // the recognition results. A touch outside does not close it.
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        View view = getLayoutInflater().inflate(R.layout.dialog_face_failed, null, false);
        view.findViewById(R.id.btn_re).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clickRePhoto();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // 删除已选择的照片
                selImageList.clear();
                mPhotoLayout.setData(selImageList);
                mPhotoLayout.setVisibility(View.GONE);
                mModels.clear();
                userData = "";
                mLayoutPerson.setVisibility(View.GONE);
                // 检查照片选择
                checkCanSelectPhoto();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Clears the photo before calling selectPhoto so its one-photo check passes; mModels and
     * userData are not reset here.
     */
    private void clickRePhoto() {
        selImageList.clear();
        mPhotoLayout.setData(selImageList);
        mPhotoLayout.setVisibility(View.GONE);
        selectPhoto();
        checkCanSelectPhoto();
    }

    @Override
    public void recognitionSuccess(String uids) {
        // 进入人脸确认界面
        Intent intent = new Intent(this, RecognitionSuccessActivity.class);
        // Sends the recognised uids and the school id to the confirmation screen, whose result
        // arrives under REQUEST_CODE_SUC.
        intent.putExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_UIDS", uids);
        intent.putExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_SID", mSid);
        startActivityForResult(intent, REQUEST_CODE_SUC);
    }

    @Override
    public void sendTopicSuccess(long topicId) {
        // RESULT_OK tells the caller that a post was published.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showFaceRecognitionDialog() { // 显示人脸识别提示框

        // Each call creates a new dialog, handler and thread. flag is set true before the thread
        // starts so its loop runs, and the user cannot cancel the dialog, so it closes only
        // through hideFaceRecognitionDialog.
        progressDialog = new Dialog(this, R.style.AlertDialogStyle);
        View view = getLayoutInflater().inflate(R.layout.dialog_face_ing, null, false);

        mTvLoading = view.findViewById(R.id.tv_loading);
        mHandler = new MyHandler(this);

        flag = true;
        initThread();
        mThread.start();

        progressDialog.setContentView(view);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void hideFaceRecognitionDialog() {
        // Clearing flag ends the loop at its next check, and interrupt cuts the current sleep
        // short; after an interrupt the loop still sends one more message before it sees flag.
        flag = false; // 停止循环
        mThread.interrupt();
        mThread = null;
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops presenter work and the animation thread before destruction; the null check covers
        // the cases where no recognition dialog was shown or it was already hidden.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        flag = false; // 停止循环
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }

        super.onDestroy();
    }

    /**
     * Builds the animation thread without starting it: it posts the counter to mHandler every 500
     * ms until flag is false. For example, after 1.5 s, messages with arg1 0, 1 and 2 have shown
     * one, two and three dots.
     */
    private void initThread() {
        mThread = new Thread(){
            @Override
            public void run() {
                while (flag) {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message message = Message.obtain();
                    // Post-increment sends the old value, so the log prints a number one higher
                    // than the message carries.
                    message.arg1 = count ++;
                    Log.e(TAG, "run: count:" + count);
                    mHandler.sendMessage(message);
                }
            }
        };
    }
}

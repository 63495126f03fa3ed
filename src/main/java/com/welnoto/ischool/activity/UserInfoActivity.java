/*
 * Shows the signed-in user's profile (avatar, signature, name, gender, phone) and lets each of
 * these be changed. Values come from the LoginUser held in loginUser, which updateUI redraws on
 * every resume and which is patched in place when an edit succeeds. Name, signature and phone are
 * edited in other activities launched for result, and their replies arrive in onActivityResult
 * keyed by request code. Gender is changed here through a list dialog and a server call. The
 * avatar flow runs a permission check, then the camera or album, then a crop, then an upload, with
 * tempuri and zoomuri carrying the image between those steps.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 用户信息设置
 */
public class UserInfoActivity extends ActivityBase {
    @BindView(R.id.btn_user_avatar)
    LinearLayout btnUserAvatar;
    @BindView(R.id.btn_user_sign)
    CompositeButtonView btnUserSign;
    @BindView(R.id.btn_user_name)
    CompositeButtonView btnUserName;
    @BindView(R.id.btn_user_gender)
    CompositeButtonView btnUserGender;
    @BindView(R.id.btn_user_phone)
    CompositeButtonView btnUserPhone;
    @BindView(R.id.btn_user_password)
    CompositeButtonView btnUserPassword;
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.iv_userinfo_avatar)
    ImageView ivUserinfoAvatar;

    /**
     * Fetched in init and again in updateUI if still null; every handler below reads and writes
     * this one object, so the text on screen and the redraw in onResume stay in step.
     */
    private LoginUser loginUser;
    private boolean needUpdate;
    /**
     * Output URI of the camera capture, set by takePicture or the camera permission branch; case
     * 50 of onActivityResult crops from it.
     */
    private Uri tempuri; // 原地址
    /**
     * Crop target returned by PhotoUtil.startPhotoZoom; case 70 only uploads when this is
     * non-null.
     */
    private Uri zoomuri; // 目的地址
    /**
     * Avatar path from the last successful upload, copied into loginUser.icon.
     */
    private String mNewIconUrl = "";
    private static final int REQUECT_CODE_SDCARD = 2;
    private static final int PERMISSION_REQUEST_2 = 2;
    private static final int PERMISSION_REQUEST_1 = 1;
    /**
     * Used by takePicture for the camera permission; it is created in init, so init must run
     * before any avatar click.
     */
    protected RxPermissions rxPermissions;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);
        titleBar.setTitle(R.string.user_info);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 123 is sent only when needUpdate is true; otherwise the caller gets
                // the default result.
                if (needUpdate)
                    setResult(123);
                finish();
            }
        });
        loginUser = AppService.getInstance().getCurrentUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on each resume, so values changed while another screen was on top are shown
        // again from loginUser.
        updateUI();
    }

    private void updateUI() {
        // AppService must return a user here, because the fields below are read without a null
        // check.
        if (loginUser == null)
            loginUser = AppService.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(loginUser.userName)) {
            btnUserName.setContentText(loginUser.userName);
        }
        if (!TextUtils.isEmpty(loginUser.signature)) {
            btnUserSign.setContentText(loginUser.signature);
        }
        // A null or empty signature shows the placeholder string instead.
        if (loginUser.signature != null && !loginUser.signature.isEmpty()) {
            btnUserSign.setContentText(loginUser.signature);
        } else {
            btnUserSign.setContentText(ResourceHelper.getString(R.string.activity_personal_info_say_something));
        }
        String mobile = loginUser.mobile;
        // Masks the middle of a number that TextUtil.isMobile accepts: for 13812345678 (length 11)
        // it keeps substring(0, 3) = 138 and the last four digits 5678, giving 138****5678.
        if (!TextUtils.isEmpty(mobile)&& TextUtil.isMobile(mobile)) {
            mobile = mobile.substring(0, mobile.length() - 8) + "****" + mobile.substring(mobile.length() - 4, mobile.length());;
        }
        // A null mobile shows as empty text.
        btnUserPhone.setContentText(mobile == null ? "" : mobile);
        // Gender codes match the list order in the gender dialog: 0 shows 女 and 1 shows 男; any
        // other value leaves the text as it was.
        if (loginUser.gender == 1) {
            btnUserGender.setContentText("男");
        } else if (loginUser.gender == 0) {
            btnUserGender.setContentText("女");
        }

        // With no icon, the layout's own image stays. Otherwise Glide loads the URL built by
        // AttachHelper, crops it to a circle, shows the default avatar as placeholder and on
        // error, and fades in over 500 ms.
        if(loginUser.icon!= null){
            Glide.with(UserInfoActivity.this)
                    .load(AttachHelper.getMmlogoUrl(loginUser.icon))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .crossFade(500)
                    .into(ivUserinfoAvatar);
        }
    }

    @OnClick({R.id.btn_user_avatar, R.id.btn_user_sign, R.id.btn_user_name, R.id.btn_user_gender, R.id.btn_user_phone, R.id.btn_user_password})
    public void onClick(View view) {
        // Each view id in the @OnClick list above reaches this switch, which maps it to its edit
        // flow.
        switch (view.getId()) {
            case R.id.btn_user_avatar:
                selectPhoto();
                break;
            case R.id.btn_user_sign:
                HashMap<String, Object> mapSign = new HashMap<>();
                mapSign.put("Signature", loginUser.signature);
                // onActivityResult matches request code 2000 and shows the returned signature.
                IntentUtil.newIntent(this, EditSignActivity.class, mapSign, 2000, true);
                break;
            case R.id.btn_user_name:
                HashMap<String, Object> mapName = new HashMap<>();
                mapName.put("name", loginUser.userName);
                // Request code 2001 brings the edited name back through onActivityResult.
                IntentUtil.newIntent(this, EditNameActivity.class, mapName, 2001, true);

                break;
            case R.id.btn_user_gender:
                // Order matters here: the tapped index is sent to the server as the gender code,
                // so 女 must stay at 0 and 男 at 1 to agree with updateUI.
                List<String> mDatas = new ArrayList<>();
                mDatas.add("女");
                mDatas.add("男");
                showListDialog("性别", mDatas, btnUserGender);
                break;
            case R.id.btn_user_phone:
               // CMHSCHOOL 版本不允许修改手机号码
                if(ProjectVersion.isCMHSCHOOL()){
                    return;
                }
                HashMap<String, Object> mapPhone = new HashMap<>();
                mapPhone.put("phone", loginUser.mobile);
                // Request code 90 returns the new number in the phone extra.
                IntentUtil.newIntent(this, EditMobileActivity.class, mapPhone, 90, true);
                break;
            case R.id.btn_user_password:
                CheckPasswordActivity.Companion.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a list dialog at 80% of the screen width (1080 px gives 864 px) and fills it with
     * items through a one-line adapter. A tap sends the tapped position to setGenderAsync.
     */
    public void showListDialog(String title,List<String> items,final CompositeButtonView mButton) {
        final ListDialog mlistdialog = new ListDialog(this);
        mlistdialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth(UserInfoActivity.this) * 0.8),
                LayoutParams.WRAP_CONTENT);
        mlistdialog.setTitle(title);
        BaseListAdapter<String> mListAdapter = new BaseListAdapter<String>(UserInfoActivity.this, items,R.layout.layout_item_list) {
            
            @Override
            public void convert(BaseListViewHolder holder, String item, int position) {
                holder.setText(R.id.textView, item);
            }
        };
        mlistdialog.setContentListAdapter(mListAdapter);
        mlistdialog.setListItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppService.getInstance().setGenderAsync(position, new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        // Only a zero resultCode updates the button and loginUser.gender and
                        // closes the dialog; any other code leaves the dialog open with nothing
                        // changed.
                        if (result.resultCode == 0) {
                            mButton.setContentText(items.get(position));
                            // 数据回传
                            loginUser.gender = position;
                            mlistdialog.dismiss();
                            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                        }
                    }
                });
            }
        });
        mlistdialog.show();
    }

    /**
     * Asks for a name in a text dialog sized to 80% of the screen width. Once the name passes the
     * checks below, it is sent through setRealNameAsync.
     */
    public void showEditDialog(String title, final CompositeButtonView button) {
        int width = ScreenUtil.getScreenWidth(this);
        final EditDialog myDialog = new EditDialog(this);
        myDialog.setTitle(title);
        myDialog.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        myDialog.getWindow().setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
        myDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = myDialog.getText();

                // An accepted name must pass TextUtil.isChinese and be 2 to 8 characters long;
                // each failed check shows a toast and keeps the dialog open.
                if (!TextUtil.isChinese(name)) {
                    Toast.makeText(
                            UserInfoActivity.this,
                            UserInfoActivity.this.getResources().getString(R.string.edit_name_activity_toast_chinese_name),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.length() < 2 || name.length() > 8) {
                    Toast.makeText(
                            UserInfoActivity.this,
                            UserInfoActivity.this.getResources().getString(R.string.edit_name_activity_toast_name_length),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.edit_name_empty), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (name.length() < 2 || name.length() > 8) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.edit_name_error), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Both callbacks call stopLoading and dismiss the dialog. Only a zero resultCode
                // changes the shown name and loginUser.userName; other codes show the server's
                // resultMsg.
                AppService.getInstance().setRealNameAsync(name, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        stopLoading();
                        if (result.resultCode == 0) {
                            btnUserName.setContentText(name);
                            // 数据回传
                            loginUser.userName = name;
                            myDialog.dismiss();
                        } else {
                            Toasty.warning(UserInfoActivity.this, result.resultMsg, Toast.LENGTH_SHORT, true).show();
                            myDialog.dismiss();
                        }

                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        stopLoading();
                        Toasty.success(UserInfoActivity.this, getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true).show();
                        myDialog.dismiss();
                    }
                });
            }
        });
        myDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes drive the avatar pipeline: 60 (album pick) and 50 (camera) each start a
        // crop whose target is stored in zoomuri, and 70 then uploads the cropped file. Codes 90,
        // 2000 and 2001 carry back the phone, signature and name edits.
        switch (requestCode) {
            case 60:// 从相册选取照片后进行裁剪
                // An album reply without data, or without a data URI, is ignored, so no crop
                // starts.
                if (data != null && data.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                }
                break;
            case 70: // 裁剪完成后上传头像
                // The upload needs both a crop target and RESULT_OK, so a cancelled crop does
                // nothing.
                if (zoomuri != null && resultCode == RESULT_OK) {
                    String selectPath = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    // No path could be resolved from the crop URI, so there is nothing to upload.
                    if (TextUtils.isEmpty(selectPath)) {
                        return;
                    }
                    AppService.getInstance().setIconAsync(new File(selectPath), new IAsyncCallback<ApiDataResult<SetAvatarResult>>() {
                        @Override
                        public void onError(ErrorInfo error) {
                            ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
                        }
                        @Override
                        public void onComplete(ApiDataResult<SetAvatarResult> result) {
                            // A null result or a non-zero resultCode counts as a failure, the same
                            // as onError.
                            if (result == null || result.resultCode != 0) {
                                ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
                                return;
                            }
                            if (result.data != null && result.data.userTaskAward != null) {
                                scuess(result);
                            } else {
                                scuess(result);
                            }
                        }
                    });
                }
                break;

            case 50:// 拍照返回，取消时不裁剪
                // RESULT_CANCELED means the user backed out of the camera, so no crop starts.
                if (resultCode == RESULT_CANCELED) {
                    break;
                }
                // Crops the capture whose URI was stored in tempuri when the camera was opened.
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case 90:
                // Without reply data, the displayed number is left unchanged.
                if (data == null) {
                    return;
                }
                String phone = data.getStringExtra("phone");
                // A returned number updates loginUser and is shown masked the same way as in
                // updateUI. It is also stored in AppConfig as the last login user name, and then
                // save() is called; an empty number shows an error toast instead.
                if(!TextUtils.isEmpty(phone)){
                    loginUser.mobile = phone;
                    String mobile = phone;
                    if (TextUtil.isMobile(phone)) {
                        mobile = phone.substring(0, phone.length() - 8) + "****" + phone.substring(phone.length() - 4, phone.length());;
                    }
                    btnUserPhone.setContentText(mobile);
                    AppConfig.getInstance().setLastLoginUserName(loginUser.mobile);
                    AppConfig.getInstance().save();
                }else{
                    Toasty.error(this, ResourceHelper.getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true).show();
                }
                break;
            case 2000:
                if (data != null) {
                    String signature = data.getStringExtra("Signature");
                    // Only the button text changes here; an empty returned signature shows the
                    // placeholder text.
                    if (!TextUtils.isEmpty(signature)) {
                        btnUserSign.setContentText(signature);
                    } else {
                        btnUserSign.setContentText("写点什么吧...");
                    }
                }
                break;
            case 2001:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    // An empty name leaves the current text as it is.
                    if (!TextUtils.isEmpty(name)) {
                        btnUserName.setContentText(name);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after ActivityCompat.requestPermissions. On a grant, the blocked action is started
        // again; otherwise a dialog asks the user to enable the permission in settings.
        switch (requestCode) {
            case PERMISSION_REQUEST_1:  //相册
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.getIconFromPhoto(this);
                } else {
                    showAlertDialog("无法打开相册，请前往应用设置打开权限！");
                }
                break;
            case PERMISSION_REQUEST_2: //拍照
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tempuri = PhotoUtil.camera(UserInfoActivity.this);
                } else {
                    showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Offers two choices at fixed positions: 0 takes a photo and 1 picks from the album.
     */
    private void selectPhoto() {
        List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.take_photos));
        list.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        takePicture();
                        break;
                    case 1:
                        selectFromAlbum();
                        break;
                    default:
                        break;
                }
            }
        }, list);
    }

    /**
     * The positive button's listener is empty, so the dialog only carries the message.
     */
    private void showAlertDialog(String tipText) {
        new com.welnoto.ischool.view.AlertDialog(UserInfoActivity.this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(tipText)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    private void selectFromAlbum() {
        // Album access depends on WRITE_EXTERNAL_STORAGE; when it is already granted, the album
        // opens at once.
        if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 判断是否需要向用户解释，为什么要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(UserInfoActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showAlertDialog("无法打开相册，请前往应用设置打开权限！");
                ;
            } else {
                // 请求权限
                ActivityCompat.requestPermissions(UserInfoActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_1);
            }
        } else {
            PhotoUtil.getIconFromPhoto(UserInfoActivity.this);
        }
    }

    private void takePicture() {
        // RxPermissions emits true once CAMERA is granted. The capture URI is then kept in tempuri
        // for the camera result handler.
        rxPermissions.request(android.Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean)throws Exception {
                if (aBoolean) {
                    Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                    tempuri = PhotoUtil.camera(UserInfoActivity.this);
                } else {
                    showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                }
            }
        });

    }

    public void showWarningDialog(String tipText) {
        new com.welnoto.ischool.view.AlertDialog(UserInfoActivity.this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(tipText)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * The dialog is shown only when canUpdateUI() allows it, but it is built and returned either
     * way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }
    /**
     * Applies a successful avatar upload: copies result.data.avatar into loginUser.icon, reloads
     * the circular image the same way as updateUI and shows a success toast. When a current
     * UserDbService exists, it also stores the new icon for loginUser.uid. result.data is
     * dereferenced, so it must be non-null.
     */
    private void scuess(ApiDataResult<SetAvatarResult> result){
        mNewIconUrl = result.data.avatar;
        loginUser.icon = mNewIconUrl;
        Glide.with(UserInfoActivity.this)
                .load(AttachHelper.getMmlogoUrl(result.data.avatar))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .bitmapTransform(new CropCircleTransformation(this))
                .crossFade(500)
                .into(ivUserinfoAvatar);
        ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
        if (UserDbService.getCurrentUserInstance() != null) {
            UserDbService.getCurrentUserInstance().updateUserIconAsync(loginUser.uid, loginUser.icon, null);
        }
    }
}

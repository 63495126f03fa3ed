/*
 * Shows and edits one child's profile. beforeInit reads the child id from the launch intent, and
 * init asks the presenter for the child's details. getChildInfoDetailSuccess then fills the
 * avatar, name, school, payment and class views and keeps the school and class lists in fields.
 * When more than one school or class exists, tapping the school or class text goes through onClick
 * to a list dialog that replaces mCurrentSchool or mCurrentClass and refreshes the views that
 * depend on it. An avatar change runs a permission check, then the camera or album, a crop step
 * and an upload whose success reloads the details. Menu entries open other screens, and
 * onActivityResult handles the rename, card-scan and photo results.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.model.ChildClassModel;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.model.SchoolModel;
import com.welnoto.ischool.mvp.module.mychild.bincard_scan.BindCardScanActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardActivity;
import com.welnoto.ischool.mvp.module.mychild.payrecords.PayRecordsActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的孩子信息
 */
public class MyChildInfoActivity extends ActivityBase implements MyChildInfoContract.MyChildInfoView, View.OnClickListener {

    /**
     * Intent extra key that start() writes the child's user id under and beforeInit reads it back
     * from, so both sides must share this constant.
     */
    private static final String CHILD_USERID = "com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity.CHILD_USERID";
    /**
     * Request code for the card-scan screen; onActivityResult matches it to copy a returned card
     * number onto the current school.
     */
    private static final int REQUEST_BIND_CARD = 1001;

    @BindView(R.id.my_child_info_title)
    TitleView mTitleView;
    @BindView(R.id.my_child_info_avatar)
    CircleImageView mImageAvatar;
    @BindView(R.id.my_child_info_name)
    TextView mTextName;
    @BindView(R.id.my_child_info_bind_card)
    CompositeButtonView mMenuBindCard;
    @BindView(R.id.my_child_info_exit_class)
    CompositeButtonView mMenuExitClass;
    @BindView(R.id.my_child_info_rename)
    CompositeButtonView mMenuRename;
    @BindView(R.id.my_child_info_look_grade)
    CompositeButtonView mMenuLookGrade;
    @BindView(R.id.my_child_info_imaq)
    CompositeButtonView mMenuIMAQ;
    @BindView(R.id.my_child_info_look_pay)
    CompositeButtonView mMenuLookPayRecords;
    @BindView(R.id.my_child_info_school)
    IconTextView mTextSchool;//学校
    @BindView(R.id.my_child_info_status)
    TextView mTextStatus;//缴费状态
    @BindView(R.id.my_child_info_header_bg)
    ImageView mImageBg;
    @BindView(R.id.my_child_info_back)
    IconTextView mIconBack;
    @BindView(R.id.my_child_info_class)
    IconTextView mTextClass;//班级
    @BindView(R.id.my_child_info_time)
    TextView mTextTime;//缴费时间
    @BindView(R.id.my_child_info_no_class)
    TextView mTextNoClass;//暂无班级信息
    @BindView(R.id.my_child_info_status_layout)
    LinearLayout mLayoutStatus;//缴费状态根布局
    @BindView(R.id.my_child_info_class_layout)
    LinearLayout mLayoutClass;//班级根布局
    @BindView(R.id.my_child_info_modify_picture)
    CircleImageView mModifyPicture;

    /**
     * Child's user id from the launch intent; zero counts as missing and closes the screen, and
     * every presenter call and launched screen uses this value.
     */
    private long userId;
    /**
     * Display name kept in step with mTextName; it is set by the detail load, the rename result
     * and modifyChildNameSuccess, and passed to the rename and card-scan screens.
     */
    private String mChildName;

    /**
     * Holds the Uri returned when a crop is started; the request 70 branch reads it and does
     * nothing while it is still null.
     */
    private Uri zoomUri;//裁剪后的结果
    /**
     * Set by PhotoUtil.camera before the camera opens, so the request 50 branch can hand the same
     * Uri to the crop step.
     */
    private Uri tempUri;//存放照后的结果

    /**
     * Created in init; all network work goes through it, and results come back through the
     * MyChildInfoView callbacks below.
     */
    private MyChildInfoPresenter mPresenter;

    /**
     * These four fields come from the detail load: mCurrentSchool starts as the first school,
     * mClasses is its class list and mCurrentClass that list's first entry. Switching school or
     * class replaces them, and the bind-card, pay-records and exit-class actions read them.
     */
    private List<SchoolModel> mSchools;//全部学校集合
    private SchoolModel mCurrentSchool;//当前的学校
    private List<ChildClassModel> mClasses;//班级集合
    private ChildClassModel mCurrentClass;//当前的班级

    /**
     * Launch helper; the id must be non-zero, or beforeInit finishes the new screen at once.
     */
    public static void start(Context context, long userId) {
        Intent starter = new Intent(context, MyChildInfoActivity.class);
        starter.putExtra(CHILD_USERID, userId);
        context.startActivity(starter);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getLongExtra(CHILD_USERID, 0);
        }
        // Zero covers both an absent extra, where getLongExtra returns its default, and a null
        // intent, because the field starts at zero.
        if (userId == 0) {
            finish();
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // On API level 19 and above the back icon's height is set to 80dp, converted to pixels by
        // ScreenUtil; below that the layout's own height stays.
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.LayoutParams layoutParams = mIconBack.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(this, 80);
            mIconBack.setLayoutParams(layoutParams);
        }
        mIconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mPresenter = new MyChildInfoPresenter(this);
        // The loading indicator is shown before the detail request; hideLoadDialog is the view
        // callback that stops it.
        showLoadDialog();
        mPresenter.getChildInfoDetail(userId);
        // For this product variant the exit-class, grade and pay-record menus are hidden and card
        // binding is shown.
        if (ProjectVersion.isCMHSCHOOL()) {
            mMenuExitClass.setVisibility(View.GONE);
            mMenuLookGrade.setVisibility(View.GONE);
            mMenuLookPayRecords.setVisibility(View.GONE);
            mMenuBindCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Butter Knife routes taps on the listed ids here; the school and class texts are not in the
     * list and are handled by onClick instead.
     */
    @OnClick({R.id.my_child_info_avatar, R.id.my_child_info_exit_class, R.id.my_child_info_rename,
            R.id.my_child_info_look_grade, R.id.my_child_info_imaq, R.id.my_child_info_look_pay, R.id.my_child_info_modify_picture, R.id.my_child_info_bind_card})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.my_child_info_avatar://修改头像
            case R.id.my_child_info_modify_picture://修改头像
                selectPhoto();
                break;
            case R.id.my_child_info_bind_card://绑定卡
                // mCurrentSchool is set only after details load with at least one school, so
                // before that, or for a child without a school, a toast replaces the scanner.
                if (mCurrentSchool == null) {
                    ToastyUtil.showInfo(ResourceHelper.getString(R.string.bind_card_no_school));
                    return;
                }
                // The scan screen's result returns under REQUEST_BIND_CARD and may replace
                // mCurrentSchool.cardNum.
                BindCardScanActivity.Companion.start(this, REQUEST_BIND_CARD, userId, mCurrentSchool.schoolId, mChildName, mCurrentSchool.cardNum);
                break;
            case R.id.my_child_info_exit_class://脱离班级
                editClass();
                break;
            case R.id.my_child_info_rename://更改姓名
                // The current name and child id go as extras with request code 2001, which
                // onActivityResult matches to read the new name from the "name" extra.
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", mChildName);
                map.put("EDIT_NAME_UID", userId);
                IntentUtil.newIntent(this, EditNameActivity.class, map, 2001, true);
                break;
            case R.id.my_child_info_look_grade://查看成绩
                ChildScoreActivity.start(this, userId);
                break;
            case R.id.my_child_info_imaq:
                // Here the id is passed as a string, while the other screens take the long value.
                BindCardActivity.start(this, userId + "");
                break;
            case R.id.my_child_info_look_pay://查看缴费记录
                // Without a loaded school the tap does nothing.
                if (mCurrentSchool != null) {
                    PayRecordsActivity.start(this, userId, mCurrentSchool.schoolId);
                }
                break;
        }
    }

    /**
     * 提示将孩子从班级移除
     */
    private void editClass() {
        // Confirmation dialog that names the current class; only the positive button calls the
        // presenter, passing the class group id and the child id. It reads mCurrentClass, so a
        // class must already have been loaded.
        new AlertDialog(this).builder()
                .setTitle("警告")
                .setMsg(getString(R.string.child_info_activity_alert_remove) + "（" + mCurrentClass.fullName + ")")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.exitClass(mCurrentClass.groupid, userId);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }

    /**
     * 修改姓名
     */
    private void modifyName() {
        // Dialog width is 80% of the screen width; for example, 864px on a 1080px-wide screen.
        int dialogWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        final EditDialog myDialog = new EditDialog(this);
        myDialog.setTitle("输入姓名");
        myDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        // Without a window the size cannot be set, and the dialog is not shown at all.
        if (myDialog.getWindow() == null) return;
        myDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        myDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = myDialog.getText();
                // The checks run in order: Chinese characters only, then non-empty, then length.
                // The first check that fails shows its warning and keeps the dialog open.
                if (!(TextUtil.isChinese(name))) {
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_activity_toast_chinese_name));
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_empty));
                    return;
                }
                // Length must be 2 to 8 characters: a 3-character name passes and a 9-character
                // one is rejected.
                if (name.length() < 2 || name.length() > 8) {
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_error));
                    return;
                }

                // The name is passed with a null file here, while the avatar upload passes an
                // empty name with a file. The dialog closes as soon as the request is sent,
                // without waiting for a reply.
                mPresenter.modifyChildInfo(userId, name, null);
                myDialog.dismiss();
            }
        });
        myDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Handles the photo chain and the results of the rename and card-scan screens; each branch
     * returns early when its data is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Album pick: the chosen image Uri goes to the crop step, and the crop's Uri is kept
            // in zoomUri for the request 70 branch.
            case 60: {
                if (data == null || data.getData() == null) return;
                zoomUri = PhotoUtil.startPhotoZoom(this, data.getData());
            }
            break;
            // A cancelled camera leaves tempUri uncropped and nothing is uploaded.
            case 50: {
                if (resultCode == RESULT_CANCELED) return;
                // Crops the image the camera wrote to tempUri.
                zoomUri = PhotoUtil.startPhotoZoom(this, tempUri);
            }
            break;
            case 70: {
                // Needs both a crop Uri and RESULT_OK; the cropped image is then resolved to a
                // file path, and an empty path stops the upload.
                if (zoomUri == null || resultCode != RESULT_OK) return;
                String fileName = PhotoUtil.getImageUrlFromActivityResult(this, zoomUri);
                if (TextUtils.isEmpty(fileName)) return;
                File file = new File(fileName);
                // An empty name with a file asks for an avatar change; modifyAvatarSuccess then
                // reloads the details so both avatar views refresh.
                mPresenter.modifyChildInfo(userId, "", file);
            }
            break;
            case REQUEST_BIND_CARD: {
                if (data == null) return;
                String cardNum = data.getStringExtra("bind_card_scan.card_num");
                if (!TextUtils.isEmpty(cardNum)) {
                    // Only a non-empty returned card number replaces the one cached on the current
                    // school, so the next scan launch receives it.
                    mCurrentSchool.cardNum = cardNum;
                }
            }
            break;
            // The rename result updates the header text and mChildName locally, with no new detail
            // request.
            case 2001:
                if (data == null) return;
                String name = data.getStringExtra("name");
                if (TextUtils.isEmpty(name)) return;
                mTextName.setText(name);
                mChildName = name;

                break;
        }
    }

    /**
     * Two-item chooser: position 0 runs the camera path and position 1 the album path, so the
     * order of the items must match the switch below.
     */
    private void selectPhoto() {
        List<String> items = new ArrayList<>();
        items.add(ResourceHelper.getString(R.string.take_photos));
        items.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:// 照相
                        takePicture();
                        break;
                    case 1:// 从相册中选择
                        selectFromAlbum();
                        break;
                }
            }
        }, items);
    }

    /**
     * The dialog is built on every call but shown only when canUpdateUI allows it; selectPhoto
     * does not use the returned dialog.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this,
                R.style.transparentFrameWindowStyle,
                listener, names);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    //从相册中选择
    private void selectFromAlbum() {
        // The album needs storage write permission. Without it, either a settings hint is shown or
        // the permission is requested with code 1, which onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showAlertDialog("无法打开相册，请前往应用设置打开权限！");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            // Permission is already held, so the album opens directly.
            PhotoUtil.getIconFromPhoto(this);
        }
    }

    //从相机中选择
    private void takePicture() {
        // Same pattern for the camera with request code 2; tempUri is set only once permission is
        // held.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2);
            }
        } else {
            tempUri = PhotoUtil.camera(this);
        }
    }

    /**
     * Cancelable notice with one button whose listener does nothing further.
     */
    private void showAlertDialog(String msg) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(msg)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }

    /**
     * Continues the photo flow after the system permission prompt; codes 1 and 2 come from
     * selectFromAlbum and takePicture. An empty grantResults, as when the prompt is interrupted,
     * is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //相册
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.getIconFromPhoto(this);
                } else {
                    showAlertDialog("无法打开相册，请前往应用设置打开权限！");
                }
                break;
            //相机
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tempUri = PhotoUtil.camera(this);
                } else {
                    showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
                }
                break;
        }
    }


    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    /**
     * Fills the screen from a detail response; it runs on the first load and again after each
     * avatar upload.
     */
    @Override
    public void getChildInfoDetailSuccess(ChildInfoDetailModel model) {
        //设置头像
        GlideUtil.setAvatar(model.avatar, mImageAvatar);
        GlideUtil.setAvatar(model.avatar, mImageBg);
        //设置名字
        mTextName.setText(model.username);
        this.mChildName = model.username;
        mSchools = model.school;
        // A null or empty school list takes the last branch, which hides the class, payment and
        // action rows.
        if (mSchools != null && mSchools.size() > 0) {//孩子有学校
            //设置班级信息
            mLayoutClass.setVisibility(View.VISIBLE);
            mTextNoClass.setVisibility(View.GONE);

            //默认显示第一个学校，用于获取班级信息
            mCurrentSchool = mSchools.get(0);
            // The first school's classes drive the class row until another school is picked.
            mClasses = mCurrentSchool.classes;
            if (ProjectVersion.isCMHSCHOOL()) {
                mLayoutStatus.setVisibility(View.GONE);
            } else {
                mLayoutStatus.setVisibility(View.VISIBLE);
            }
            //设置缴费信息
            mTextStatus.setText(mCurrentSchool.isRecharge ? "已缴费" : "未缴费");
            if (mCurrentSchool.isRecharge) {//已缴费
                //设置缴费时间
                mTextTime.setText(TimeUtils.getPayCostTime(mCurrentSchool.rechargeEnd));
            } else {
                mTextTime.setText("————");
            }
            // With one school the school text stays plain. With several, the
            // R.string.icon_arrowBdown glyph is appended and a tap opens switchSchool through
            // onClick.
            if (mSchools.size() == 1) {//孩子只有一个学校
                //设置学校信息
                mTextSchool.setText(mCurrentSchool.schoolName);
            } else {//有多个学校
                String text = mCurrentSchool.schoolName + getString(R.string.icon_arrowBdown);
                //设置学校信息
                mTextSchool.setText(text);
                mTextSchool.setOnClickListener(this);
            }

            // This reads classes.size() directly, so each school here must carry a non-null class
            // list; updateSwitchSchoolUI checks for null first.
            if (mCurrentSchool.classes.size() == 0) {//学校中没有班级信息
                //设置班级信息
                mTextNoClass.setVisibility(View.VISIBLE);
                mLayoutClass.setVisibility(View.GONE);
                mMenuExitClass.setVisibility(View.GONE);
            } else {//学校中有班级信息
                // The exit-class and pay-record entries appear only for the ISCHOOL and ZYSCHOOL
                // variants.
                if (ProjectVersion.isISCHOOL() || ProjectVersion.isZYSCHOOL()) {
                    //显示脱离班级选项
                    mMenuExitClass.setVisibility(View.VISIBLE);
                    //显示查看缴费记录
                    mMenuLookPayRecords.setVisibility(View.VISIBLE);
                } else {
                    //隐藏脱离班级选项
                    mMenuExitClass.setVisibility(View.GONE);
                    //隐藏查看缴费记录
                    mMenuLookPayRecords.setVisibility(View.GONE);
                }
                //设置当前的班级
                mCurrentClass = mClasses.get(0);
                // Same single-versus-many rule as for schools: two or more classes add the arrow
                // and make the class text open switchClass.
                if (mClasses.size() == 1) {//只有一个班级
                    //设置班级文字
                    mTextClass.setText(mClasses.get(0).fullName);
                } else {//多个班级
                    String temp = mClasses.get(0).fullName + getString(R.string.icon_arrowBdown);
                    mTextClass.setText(temp);
                    mTextClass.setOnClickListener(this);
                }
            }
        } else {//孩子没有学校
            //设置班级信息
            mTextNoClass.setVisibility(View.VISIBLE);
            mLayoutClass.setVisibility(View.GONE);

            mLayoutStatus.setVisibility(View.GONE);

            mMenuExitClass.setVisibility(View.GONE);
            mMenuLookPayRecords.setVisibility(View.GONE);
        }
    }


    @Override
    public void showLoadDialog() {
        showLoading(this);
    }

    @Override
    public void hideLoadDialog() {
        stopLoading();
    }

    /**
     * Re-fetches the whole detail instead of setting the avatar locally, so both avatar views
     * reload from the returned avatar.
     */
    @Override
    public void modifyAvatarSuccess() {
        ToastyUtil.showSuccess("修改头像成功！");
        mPresenter.getChildInfoDetail(userId);
    }

    /**
     * Sets the name text and mChildName from the name the presenter reports.
     */
    @Override
    public void modifyChildNameSuccess(String name) {
        ToastyUtil.showSuccess("修改名字姓名成功！");
        mTextName.setText(name);
        this.mChildName = name;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_child_info;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }


    /**
     * Receives taps on the school and class texts, which get this listener only in their
     * multiple-option branches.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_child_info_school://切换学校
                switchSchool();
                break;
            case R.id.my_child_info_class://切换班级
                switchClass();
                break;
        }
    }

    /**
     * 切换学校
     */
    private void switchSchool() {
        // List dialog over all schools at 80% of the screen width; picking row n makes
        // mSchools.get(n) current and refreshes the views that depend on the school.
        final ListDialog listDialog = new ListDialog(this);
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        // As with the other dialogs, it is not shown when there is no window.
        if (listDialog.getWindow() == null) return;
        listDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle("孩子的全部学校");
        listDialog.setContentListAdapter(new BaseListAdapter<SchoolModel>(this, mSchools, R.layout.layout_item_text) {
            @Override
            public void convert(BaseListViewHolder holder, SchoolModel item, int position) {
                holder.setText(R.id.item_text, item.schoolName);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentSchool = mSchools.get(position);
                updateSwitchSchoolUI();
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    //更新切换学校后角色学校相关的UI
    private void updateSwitchSchoolUI() {
        String text = mCurrentSchool.schoolName + getString(R.string.icon_arrowBdown);
        //设置学校信息
        mTextSchool.setText(text);
        //设置缴费信息
        mTextStatus.setText(mCurrentSchool.isRecharge ? "已缴费" : "未缴费");
        if (mCurrentSchool.isRecharge) {//已缴费
            //设置缴费时间
            mTextTime.setText(TimeUtils.getPayCostTime(mCurrentSchool.rechargeEnd));
        } else {
            mTextTime.setText("————");
        }
        //设置班级信息
        mClasses = mCurrentSchool.classes;
        if (mClasses != null && mClasses.size() > 0) {
            mLayoutClass.setVisibility(View.VISIBLE);
            mTextNoClass.setVisibility(View.GONE);
            // Exit-class is made visible for these variants but not hidden for others here, and
            // pay-record visibility stays as the detail load set it.
            if (ProjectVersion.isISCHOOL() || ProjectVersion.isZYSCHOOL()) {
                //显示脱离班级选项
                mMenuExitClass.setVisibility(View.VISIBLE);
            }
            mCurrentClass = mClasses.get(0);
            if (mClasses.size() == 1) {//只有一个班级
                //设置班级文字
                mTextClass.setText(mCurrentClass.fullName);
                // The listener is cleared for a single class so that a tap listener left by a
                // previous multi-class school no longer opens the class dialog.
                mTextClass.setOnClickListener(null);
            } else {//多个班级
                String temp = mCurrentClass.fullName + getString(R.string.icon_arrowBdown);
                mTextClass.setText(temp);
                mTextClass.setOnClickListener(this);
            }
        } else {//学校中没有班级信息
            //设置班级信息
            mTextNoClass.setVisibility(View.VISIBLE);
            mLayoutClass.setVisibility(View.GONE);
            // In this no-class branch the payment row's visibility is set again by variant.
            if (ProjectVersion.isCMHSCHOOL()) {
                mLayoutStatus.setVisibility(View.GONE);
            } else {
                mLayoutStatus.setVisibility(View.VISIBLE);
            }
            mMenuExitClass.setVisibility(View.GONE);
        }
    }

    /**
     * Same dialog pattern over mClasses; the chosen class becomes mCurrentClass, which the
     * exit-class confirmation then uses.
     */
    private void switchClass() {
        final ListDialog listDialog = new ListDialog(this);
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        if (listDialog.getWindow() == null) return;
        listDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle("孩子的全部班级");
        listDialog.setContentListAdapter(new BaseListAdapter<ChildClassModel>(this, mClasses, R.layout.layout_item_text) {
            @Override
            public void convert(BaseListViewHolder holder, ChildClassModel item, int position) {
                holder.setText(R.id.item_text, item.fullName);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentClass = mClasses.get(position);
                updateSwitchClassUI();
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    /**
     * The arrow is appended because switchClass opens only from the class text, whose listener is
     * set in the multi-class branches.
     */
    private void updateSwitchClassUI() {
        String temp = mCurrentClass.fullName + getString(R.string.icon_arrowBdown);
        mTextClass.setText(temp);
    }
}

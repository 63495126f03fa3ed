/*
 * Runs a screen for writing a question with text, a category, a target class and up to nine
 * photos, then sending it. The class list loads on its own from the user database, while the
 * intent supplies the category list and either a command argument or the last selected group.
 * Tapping release runs checkAttachs, which checks the input and compresses the photos, then
 * updateAttachs, which uploads them, then sendQuestion, which creates the question and broadcasts
 * success. The photo layout and selImageList are changed together by index, and groupIds is
 * rebuilt whenever the class or the checkbox changes.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.nanchen.compresshelper.CompressHelper;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 答疑提问activity
 */
public class QAQuestionActivity extends ActivityBase implements EasyPermissions.PermissionCallbacks {

    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.snpl_moment_add_photos)
    BGASortableNinePhotoLayout mPhotosSnpl;
    @BindView(R.id.send_topic_pics)
    IconTextView sendTopicPics;
    @BindView(R.id.tv_question_category)
    TextView tvQuestionCategory;
    @BindView(R.id.tv_question_class)
    TextView tvQuestionClass;
    @BindView(R.id.question_edit)
    EditText questionEdit;
    @BindView(R.id.btn_choice_category)
    LinearLayout btnChoiceCategory;
    @BindView(R.id.btn_choice_class)
    LinearLayout btnChoiceClass;
    @BindView(R.id.btn_choice_photo)
    LinearLayout btnChoicePhoto;
    @BindView(R.id.is_check)
    CheckBox isCheck;


    /**
     * Set only from the command argument; getGroup compares it with each Group.gid to find the
     * class.
     */
    private long groupId; // 群id
    /**
     * -1 means no category chosen yet, and checkAttachs refuses to release while it stays -1.
     */
    private int categoryId = -1; // 问题类型id
    private String categoryName;

    /**
     * The picker limit is this minus the photos already chosen, so with 3 selected the picker
     * allows 6 more.
     */
    private int maxImgCount = 9; // 图片资源最大值

    private Group group; // 班级
    /**
     * Kept in the same order as the photo layout items, because delete and compression failure
     * remove the same index from both.
     */
    private ArrayList<ImageItem> selImageList; // 当前选中的图片集合
    private List<File> mFiles; // 图片文件
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    /**
     * One-based positions of photos that failed compression; rebuilt on every checkAttachs call so
     * a retry reports only new failures.
     */
    private List<String> errorPhoto; // 压缩失败的图片序号
    /**
     * Upload results passed to createQuestionAsync; set to an empty list when no photo is
     * selected.
     */
    private List<UploadAttachResult> attachs; // 已上传的图片
    /**
     * Target string sent with the question: the gid alone when the checkbox is checked, or the gid
     * followed by ",-1" when it is not, e.g. gid 42 unchecked gives "42,-1".
     */
    private String groupIds;
    /**
     * Mirrors the checkbox state so that picking a class from the dialog builds groupIds the same
     * way the checkbox listener does.
     */
    private boolean isAllcheck = false; //是否全选
    private List<AskCategory> mCategoryList = new ArrayList<>();// 问题类型集合
    private List<Group> groupsList = new ArrayList<>(); // 班级集合

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_questions;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.asking_questions);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar back button shows the same confirmation as the hardware back key.
                showQuitDialog();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.release));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release starts the validate, compress, upload and send chain.
                checkAttachs();
            }
        });

        // The load is asynchronous, so groupsList may still be empty when the code below runs; its
        // callback resolves the group later if needed.
        getGroupsList();
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            // groupId falls back to the gid of the last selected group, and groupIds starts in the
            // unchecked form.
            groupId = commandArgument.getArg("groupId", RuntimeConfig.getInstance().getLastSelectedGroup().gid);
            groupIds = groupId + ",-1";
            categoryId = commandArgument.getArg("categoryId", -1);
            categoryName = commandArgument.getArg("categoryName", "");
            tvQuestionCategory.setText(categoryName);
            // The loading indicator is stopped by either callback of getQuestionCategoryList.
            showLoading(this);
            getQuestionCategoryList();
            // If the class list has not loaded yet, group stays null here and setData hides the
            // class button; the getGroupsList callback finds the group later and shows the button
            // again.
            getGroup(groupsList);
        } else {
            // Without a command argument the last selected group is used directly and groupIds is
            // built by showGroup in setData.
            group = RuntimeConfig.getInstance().getLastSelectedGroup();
        }
        // Runs after group is resolved because it decides from group whether the class picker is
        // shown.
        setData();

        mFiles = new ArrayList<>();
        selImageList = new ArrayList<>();
        // Matches maxImgCount, so the layout and the picker agree on nine photos.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(true);
        // Sorting is off, so a layout position always refers to the same index in selImageList.
        mPhotosSnpl.setSortable(false);
        mPhotosSnpl.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Both lists drop the same position to stay aligned.
                mPhotosSnpl.removeItem(position);
                selImageList.remove(position);

            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Opens the preview with delete; its result comes back under request code 1001
                // with result code 1005.
                Intent intent = new Intent(QAQuestionActivity.this, ImagePreviewDelActivity.class);
                intent.putExtra("extra_from_items", true);
                intent.putExtra("extra_image_items", selImageList);
                intent.putExtra("selected_image_position", position);
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 is the picker's result code for request 1000, and 1005 is the preview's result code
        // for request 1001.
        if (resultCode == 1004) { // 选择图片回调
            if (data != null && requestCode == 1000) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                LogUtils.a("image:" + images.toString());
                mFiles.clear();
                // New picks are appended, and the layout is then reset from the full path list.
                selImageList.addAll(images);
                mPhotosSnpl.setData(getPathList(selImageList));
            }
        } else if (resultCode == 1005) { // 预览回调
            if (data != null && requestCode == 1001) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                Log.e("QAQuestionActivity", "预览图片返回" + images.toString());
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).path == null) {
                        images.remove(i);
                    }
                }
                // The preview returns the whole remaining list, so selImageList is replaced rather
                // than appended to.
                selImageList.clear();
                selImageList.addAll(images);
                Log.e("QAQuestionActivity", "存后返回" + selImageList.toString());
                mPhotosSnpl.setData(getPathList(selImageList));
            }
        }
    }

    @OnClick({R.id.btn_choice_photo, R.id.btn_choice_class, R.id.btn_choice_category, R.id.send_topic_pics})
    public void onClick(View view) {
        int dlgWidth = ScreenUtil.getScreenWidth(this);
        // The dialogs take 80% of the screen width, e.g. 1080 px gives 864 px.
        dlgWidth = (int) (0.8 * dlgWidth);
        switch (view.getId()) {
            case R.id.btn_choice_photo: // 选择图片
                KeyboardUtils.hideSoftInput(QAQuestionActivity.this);
                // Only the remaining free slots can be picked, e.g. 9 - 4 = 5.
                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, 1000);
                break;
            case R.id.btn_choice_class: {
                final ListDialog dialog = new ListDialog(this);
                dialog.getWindow().setLayout(dlgWidth, ActionBar.LayoutParams.WRAP_CONTENT);
                dialog.setTitle("我的全部班级");
                dialog.setContentListAdapter(new BaseListAdapter<Group>(QAQuestionActivity.this, groupsList, R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder holder, Group group, int position) {
                        holder.setText(R.id.textView, group.nickName);
                    }
                });
                dialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Group bean = (Group) parent.getAdapter().getItem(position);
                        group = bean;
                        // Choosing a class rebuilds groupIds from the current checkbox state.
                        if (isAllcheck) {
                            groupIds = group.gid + "";
                        } else {
                            groupIds = group.gid + ",-1";
                        }
                        tvQuestionClass.setText(bean.nickName);
                        dialog.dismiss();

                    }
                });
                dialog.show();

                break;
            }
            case R.id.btn_choice_category: {
                final ListDialog dialog = new ListDialog(this);
                dialog.getWindow().setLayout(dlgWidth, ActionBar.LayoutParams.WRAP_CONTENT);
                dialog.setTitle("问题分类");
                dialog.setContentListAdapter(new BaseListAdapter<AskCategory>(QAQuestionActivity.this, mCategoryList, R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder holder, AskCategory askCategory, int position) {
                        holder.setText(R.id.textView, askCategory.name);
                    }
                });
                dialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AskCategory bean = (AskCategory) parent.getAdapter().getItem(position);
                        tvQuestionCategory.setText(bean.name);
                        // Setting the id lets checkAttachs pass its category check.
                        categoryId = bean.id; // 问题类型ID
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.send_topic_pics:
                break;
        }
    }

    /**
     * 发送答疑问题
     */
    private void sendQuestion() {
        // The release button stays disabled while the request runs, so a second tap cannot start
        // another create call; both callbacks enable it again.
        titleBar.enableRightButton(false);
        String questionContent = questionEdit.getText().toString();

        AppService.getInstance().createQuestionAsync(groupIds, questionContent, attachs,
                categoryId, new IAsyncCallback<ApiDataResult<CreateVoteResult>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        stopLoading();
                        titleBar.enableRightButton(true);
                    }

                    @Override
                    public void onComplete(ApiDataResult<CreateVoteResult> data) {
                        // A null result only stops loading and enables the button again, with no
                        // message.
                        if (data != null) {
                            if (data.resultCode == 0) {
                                Toasty.success(QAQuestionActivity.this, ResourceHelper.getString(R.string.prompt_19), Toast.LENGTH_SHORT, true).show();
                                // Other screens can listen for this local broadcast to learn that
                                // a question was created before this screen closes.
                                Intent intent = new Intent("com.welnoto.ischool.action.qusetion_send_succeed");
                                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                                finish();
                            } else {
                                ToastyUtil.showError("问题提交失败：" + data.resultMsg);
                            }
                        }
                        stopLoading();
                        titleBar.enableRightButton(true);
                    }
                });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the screen only closes through the
        // confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /**关闭返回键,显示警告对话框*/
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showQuitDialog() {
        // The confirm button closes the screen and drops the draft; cancel does nothing.
        new AlertDialog(QAQuestionActivity.this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                }).show();
    }

    /**
     * 检测当前图片是否上传
     */
    private void checkAttachs() {
        errorPhoto = new ArrayList<>();
        String content = questionEdit.getText().toString().trim();
        // Category is checked first, then the trimmed text, and each failure shows a warning and
        // stops here.
        if (categoryId == -1) {
            Toasty.warning(QAQuestionActivity.this, ResourceHelper.getString(R.string.prompt_20), Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (content.isEmpty()) {
            Toasty.warning(QAQuestionActivity.this, ResourceHelper.getString(R.string.prompt_18), Toast.LENGTH_SHORT, true).show();
            return;
        }
        // With no photos, compression and upload are skipped and the question is sent with an
        // empty attachment list.
        if (selImageList.size() == 0) {
            attachs = new ArrayList<>();
            sendQuestion();
            return;
        }

        // The indicator stays up through upload and send, and is stopped by their callbacks or by
        // the failure branch below.
        showLoading(this);
        List<File> files = new ArrayList<>();
        for (int i = 0; i < selImageList.size(); i++) {
            String path = selImageList.get(i).path;
            try {
                // Each selected image is compressed to a new file, in list order, before anything
                // is uploaded.
                File file = CompressHelper.getDefault(QAQuestionActivity.this).compressToFile(new File(path));
                files.add(file);
            } catch (Exception e) {
                // Records the one-based position for the dialog and removes the photo from both
                // the layout and selImageList.
                errorPhoto.add("" + (i + 1));
                mPhotosSnpl.removeItem(i);
                selImageList.remove(i);
                e.printStackTrace();
            }
        }


        // The upload starts only when every photo compressed; otherwise the user chooses in the
        // dialog.
        if (errorPhoto.size() == 0) {
            updateAttachs(files);
        } else {
            stopLoading();
            new AlertDialog(QAQuestionActivity.this).builder()
                    .setTitle("提示")
                    .setMsg("您所选择的第" + Tools.getListStr(errorPhoto) + "张照片有问题不能上传服务器,现已将有问题图片删除，是否继续上传？")
                    .setPositiveButton("上传", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Upload runs the whole check again on the reduced list, compressing
                            // the remaining photos anew.
                            checkAttachs();
                        }
                    })
                    .setNegativeButton("重选", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            //重新选择图片
                            choicePhotoWrapper();
                        }
                    }).show();
        }


    }

    /**
     * 上传图片文件
     */
    private void updateAttachs(List<File> files) {
        // On success the chain goes on to sendQuestion with the loading indicator still shown; on
        // error or an empty result it stops and enables the button again.
        AppService.getInstance().uploadAttachAsync(files, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo error) {
                stopLoading();
                Toasty.error(QAQuestionActivity.this, "上传图片失败:" + error.error.getMessage(), Toast.LENGTH_SHORT, true).show();
                titleBar.enableRightButton(true);
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> data) {
                if (data != null && data.data != null) {
                    LogUtils.a("QAQuestionActivity", "图片上传成功");
                    // Arrays.asList gives a fixed-size list backed by the returned array.
                    attachs = Arrays.asList(data.data);
                    sendQuestion();
                } else {
                    stopLoading();
                    Toasty.error(QAQuestionActivity.this, "上传图片失败!", Toast.LENGTH_SHORT, true).show();
                    titleBar.enableRightButton(true);
                }

            }
        });
    }


    /**
     * 选择相册图片
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    private void choicePhotoWrapper() {
        // 检查权限
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Both storage and camera permissions must be held before the picker opens.
        if (EasyPermissions.hasPermissions(this, perms)) {
            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, 1000);
        } else {
            // The message is shown as the reason for the request.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 将请求结果传递EasyPermission库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because the annotated choicePhotoWrapper runs again after a grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            ToastyUtil.showWarning("您拒绝了「图片选择」所需要的相关权限!");
        }
    }

    /**
     * 获取班级列表
     */
    private void getGroupsList() {
        // With no current user database, groupsList stays empty and the class dialog shows
        // nothing.
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {
            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(ErrorInfo error) {

                }

                @Override
                public void onComplete(List<Group> groups) {
                    // An empty or null result keeps the existing list.
                    if (groups == null || groups.size() == 0)
                        return;
                    groupsList.clear();
                    groupsList.addAll(groups);
                    // Only the command argument path gets here with group still null and groupIds
                    // set, i.e. when getGroup ran before the list had loaded.
                    if (group == null && groupIds != null) {
                        getGroup(groupsList);
                        if (group != null) {
                            // Shows again the button that setData hid while group was null.
                            btnChoiceClass.setVisibility(View.VISIBLE);
                            showGroup();
                        }
                    }
                }
            });
        }
    }

    private void getGroup(List<Group> groups) {
        // Scans the whole list with no early exit, so the last match wins; if none match, group
        // keeps its previous value.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).gid == groupId) {
                group = groups.get(i);
            }
        }

    }

    private void showGroup() {
        // Needs group to be non-null; both callers check this first.
        tvQuestionClass.setText(group.nickName);
        groupIds = group.gid + "";
        // Each call sets a new listener, which keeps groupIds in step with the checkbox for the
        // current group.
        isCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAllcheck = isChecked;
                if (isAllcheck) {
                    groupIds = group.gid + "";
                } else {
                    groupIds = group.gid + ",-1";
                }
            }
        });
        // Applies the current checkbox state at once, so an unchecked box with gid 7 gives "7,-1".
        if (isAllcheck) {
            groupIds = group.gid + "";
        } else {
            groupIds = group.gid + ",-1";
        }
    }

    private void setData() {
        // The first entry of the passed list is removed, and the list itself becomes
        // mCategoryList; in the command argument path, fetched categories are later added to this
        // same list.
        List<AskCategory> categories = (List<AskCategory>) getIntent().getSerializableExtra("question_category");
        if (categories != null && categories.size() > 0) {
            mCategoryList = categories;
            mCategoryList.remove(0);
        }
        // With no group, the class picker is hidden until getGroupsList can resolve one.
        if (group != null) {
            showGroup();
        } else {
            btnChoiceClass.setVisibility(View.GONE);
        }
        questionEdit.requestFocus();
        questionEdit.setFocusable(true);
        questionEdit.setFocusableInTouchMode(true);
        questionEdit.requestFocus();
        // Keeps the soft keyboard open so the text field can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    /**
     * 获取路径集合
     */
    private ArrayList<String> getPathList(ArrayList<ImageItem> list) {
        // Maps items to their paths in the same order, which the photo layout uses as its models.
        ArrayList<String> pathList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            pathList.add(list.get(i).path);
        }
        return pathList;
    }

    /**
     * 获取答疑分类列表
     */
    private void getQuestionCategoryList() {
        AppService.getInstance().getAsksCategoryListAsync(1, new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> data) {
                // On success the fetched categories are added to the end of whatever list is
                // already held.
                if (data.resultCode == 0) {
                    mCategoryList.addAll(data.data);
                } else {
                    ToastyUtil.showError(data.resultMsg);
                }
                stopLoading();
                // Passes the result on to the wrapper's own handling after the loading indicator
                // stops.
                super.onComplete(data);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                stopLoading();
                super.onError(error);
            }
        });
    }
}

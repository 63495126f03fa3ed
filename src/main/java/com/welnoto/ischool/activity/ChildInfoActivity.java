/*
 * Lists the children returned by getChildInfoListAsync and lets the user rename a child or replace
 * a child's avatar. init builds the row adapter and calls getDataList, which fetches the children
 * and refills the shared data list in place; each successful rename or avatar upload calls
 * getDataList again. An avatar change runs as a chain: the row click stores the child in
 * mChildInfo, selectPhoto offers camera or album, the permission callbacks resume the chosen
 * action, and onActivityResult crops the picked image and uploads the cropped file for that child.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChildClassAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildInfoActivity extends ActivityBase {

    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    /**
     * Row list held by the adapter; getDataList clears and refills this same instance instead of
     * assigning a new list, so the adapter keeps seeing the current rows.
     */
    private List<ChildInfo> data;
    private BaseRecyclerAdapter<ChildInfo> adapter;
    /**
     * Uri returned by PhotoUtil.camera when the camera is started; case 50 of onActivityResult
     * starts the crop from it.
     */
    private Uri tempuri;
    /**
     * Child whose avatar is being changed. It is set on the avatar click, before the photo flow
     * starts, and read when the crop result arrives.
     */
    private ChildInfo mChildInfo;
    /**
     * Uri returned by startPhotoZoom for the crop output; case 70 reads the image from it and does
     * nothing while it is null.
     */
    private Uri zoomuri;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    public static final String ACTION_REMOVE_CLASS = "com.welnoto.ischool.activity.ChildInfoActivity.ACTION_REMOVE_CLASS";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_childinfo;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.my_child);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        data = new ArrayList<>();
        // Binds one child row: name, avatar, an inline list of the child's classes, and click
        // handlers for rename, avatar change and scores.
        adapter = new BaseRecyclerAdapter<ChildInfo>(this, data, R.layout.layout_item_child) {
            @Override
            public void convert(BaseRecyclerHolder holder, final ChildInfo item,  final int position, boolean isScrolling) {
                CompositeButtonView composite_button_view = (CompositeButtonView) holder.getView(R.id.btn_child_name);
                CompositeButtonView btn_child_class = (CompositeButtonView) holder.getView(R.id.btn_child_class);
                composite_button_view.setContentText(item.username);
                // With no classes the class button gets a fixed placeholder text; when classes
                // exist its text is not set here.
                if (item.ownClasses.size() == 0) {
                    btn_child_class.setContentText("暂无相关班级信息");
                }

                holder.setCircleAvatarByUrl(R.id.iv_childinfo_avatar, item.icon);
                // The score text view is hidden in every row.
                holder.setViewVisible(R.id.tv_childinfo_score, View.GONE);

                composite_button_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is 80% of the screen width, e.g. a 1080 px wide screen gives
                        // 864 px.
                        int width = (int) (0.8 * ScreenUtil.getScreenWidth(ChildInfoActivity.this));
                        final EditDialog myDialog = new EditDialog(ChildInfoActivity.this);
                        myDialog.setTitle("输入姓名");
                        myDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                        Window window = myDialog.getWindow();
                        // Without a window the dialog cannot be sized, so it is not shown at all.
                        if (window == null) {
                            return;
                        }
                        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

                        myDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                final String name = myDialog.getText();
                                // The name must pass the Chinese-text check and be 2 to 8
                                // characters long; a failing check only shows a warning and leaves
                                // the dialog open for another try.
                                if(!TextUtil.isChinese(name)){
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_activity_toast_chinese_name));
                                    return;
                                }
                                if(name.length()<2 || name.length()>8){
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_activity_toast_name_length));
                                    return;
                                }
                                if (TextUtils.isEmpty(name)) {
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_empty));
                                } else if (name.length() >=2 && name.length()<=8) {
                                    ChildInfoActivity.this.showLoading(ChildInfoActivity.this);
                                    // Only the name is sent; the file argument is null, so this
                                    // request does not carry an avatar.
                                    AppService.getInstance().setChildInfoAsync(item.uid, name, null, new IAsyncCallback<ApiResult>() {
                                        @Override
                                        public void onComplete(ApiResult apiResult) {
                                            ChildInfoActivity.this.stopLoading();
                                            // On resultCode 0 the row object takes the new name at
                                            // once and the whole list is fetched again; any other
                                            // code shows the server's message. The dialog closes
                                            // in both cases and on a request error too.
                                            if (apiResult.resultCode == 0) {
                                                item.username = name;
                                                myDialog.dismiss();
                                                getDataList();
                                                ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                                            } else {
                                                ToastyUtil.showWarning(apiResult.resultMsg);
                                                myDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onError(ErrorInfo errorInfo) {
                                            ChildInfoActivity.this.stopLoading();
                                            ToastyUtil.showError(ResourceHelper.getString(R.string.bind_moblie_toast4));
                                            myDialog.dismiss();
                                        }
                                    });
                                } else {
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_error));
                                }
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
                });

                holder.setViewOnClickListener(R.id.btn_child_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The child is taken from data by the bound position and kept in
                        // mChildInfo, because the upload happens later in onActivityResult.
                        mChildInfo = data.get(position);
                        selectPhoto();
                    }
                });
                holder.setViewOnClickListener(R.id.btn_child_score, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens ChildScoreActivity through IntentUtil, passing this row's
                        // ChildInfo in a map under the key child_info.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("child_info", item);
                        IntentUtil.newIntent(ChildInfoActivity.this, ChildScoreActivity.class, map);
                    }
                });

                RecyclerView child_info_recycler = (RecyclerView) holder.getView(R.id.child_info_recycler);
                // This local adapter serves only the nested class list of this row and is separate
                // from the outer adapter field; a new one is built on every bind from this child's
                // classes.
                final ChildClassAdapter adapter = new ChildClassAdapter(ChildInfoActivity.this,item.ownClasses,item);
                LinearLayoutManager llm = new LinearLayoutManager(ChildInfoActivity.this);
                child_info_recycler.setLayoutManager(llm);
                // addItemDecoration adds to the existing decorations, so the divider is added only
                // the first time this row view is bound.
                if (child_info_recycler.getTag(R.id.child_info_recycler) == null) {
                    child_info_recycler.addItemDecoration(new RecyclerViewDivider(ChildInfoActivity.this, LinearLayoutManager.HORIZONTAL));
                    child_info_recycler.setTag(R.id.child_info_recycler, Boolean.TRUE);
                }
                child_info_recycler.setAdapter(adapter);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // First load; rows appear once the request completes.
        getDataList();
    }

    /**
     * Offers two choices: position 0 starts the camera, position 1 the album, and any other
     * position does nothing.
     */
    private void selectPhoto() {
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
                        selectFromAlbum();
                        break;
                }
            }
        }, data);

    }

    /**
     * 获取信息
     */
    public void getDataList() {
        // On a non-null result with non-null data the rows are replaced in place and redrawn; a
        // null result or a request error shows a warning and keeps the current rows.
        AppService.getInstance().getChildInfoListAsync(new AsyncCallbackWrapper<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ChildInfo>> apiDataResult) {
                super.onComplete(apiDataResult);
                if(apiDataResult!=null && apiDataResult.data!=null){
                    data.clear();
                    data.addAll(apiDataResult.data);
                    adapter.notifyDataSetChanged();
                }else{
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.child_info_activity_unknow));
                }
            }
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showWarning(ResourceHelper.getString(R.string.child_info_activity_unknow));
                super.onError(errorInfo);
            }
        });
    }

    /**
     * The dialog is shown only when canUpdateUI allows it, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener,
                names);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The cases chain together: a camera (50) or album (60) result starts a crop through
        // startPhotoZoom, whose Uri is kept in zoomuri, and the crop result (70) uploads the
        // cropped file.
        switch (requestCode) {
            // photo taken with the camera
            case 50:
                // A cancelled camera starts no crop.
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            // photo picked from the album
            case 60:
                // A missing intent or data Uri leaves zoomuri unchanged and starts no crop.
                if (intent != null && intent.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(this, intent.getData());
                }
                break;
            // cropped photo
            case 70:
                // RESULT_OK means the crop finished. The image is uploaded for the child saved in
                // mChildInfo, with an empty name.
                if (zoomuri != null && resultCode == RESULT_OK) {
                    // The cropped image's path is wrapped in a File and sent together with the
                    // child's uid.
                    String url = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    LogUtils.a("url = " + url);
                    File finalfile = new File(url);
                    LogUtils.a("finalfile = !null");
                    // If no child was recorded by an avatar click, nothing is uploaded.
                    if(mChildInfo!=null){
                        LogUtils.a("finalfile = !null");
                        AppService.getInstance().setChildInfoAsync(mChildInfo.uid, "", finalfile, new IAsyncCallback<ApiResult>() {
                            @Override
                            public void onComplete(ApiResult apiResult) {
                                // A non-zero resultCode shows the server message; zero refreshes
                                // the list so the row shows the new avatar.
                                if(apiResult.resultCode!= 0) {
                                    ToastyUtil.showWarning(apiResult.resultMsg);
                                } else{
                                    ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                                    getDataList();
                                }
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                ToastyUtil.showWarning(ResourceHelper.getString(R.string.modification_error));
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The album needs WRITE_EXTERNAL_STORAGE. If it is missing and a rationale is due, only an
     * alert is shown; otherwise it is requested with code 1 and onRequestPermissionsResult opens
     * the album on grant. If it is already granted, the album opens at once.
     */
    private void selectFromAlbum() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showAlertDialog("无法打开相册，请前往应用设置打开权限！");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            PhotoUtil.getIconFromPhoto(this);
        }
    }

    /**
     * Same pattern for CAMERA with request code 2; tempuri is set only when the camera is actually
     * started.
     */
    private void takePicture() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            tempuri = PhotoUtil.camera(this);
        }
    }

    /**
     * Cancelable alert with a single button whose listener does nothing.
     */
    private void showAlertDialog(String msg) {
        new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg(msg)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override public void onClick(View view) {}
                }).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Codes 1 and 2 match the requests made in selectFromAlbum and takePicture. On grant the
        // blocked action resumes; on denial or an empty result array the same alert as before is
        // shown.
        switch (requestCode) {
            // album permission
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.getIconFromPhoto(this);
                } else {
                    // Permission Denied
                    showAlertDialog("无法打开相册，请前往应用设置打开权限！");
                }
                break;
            // camera permission
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tempuri = PhotoUtil.camera(this);
                } else {
                    // Permission Denied
                    showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
                }
                break;
            default:
                break;
        }
    }



}

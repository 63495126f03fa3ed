/*
 * Captures one photo for a given uid and angle and uploads it through BindCardEndPresenterImpl.
 * The camera button asks for the camera permission and, once it is granted, starts the capture and
 * keeps the output Uri. onActivityResult turns that Uri into a file path and previews it, and the
 * upload button sends that path. The presenter's loading calls map to the base activity's loading
 * indicator, and success closes the screen.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * 采集一个角度的图像：拍照，预览，上传并提交
 */
public class BindCardTakeActivity extends ActivityBase implements BindCardContract.BindCardEndView {
    /**
     * Intent extra keys: start writes them and init reads them back, so both must use the same
     * constants.
     */
    private static final String DATA = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity_DATA";
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity_UID";
    private static final String ANGLE = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity_ANGLE";
    /**
     * Request code for the camera capture; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CAMERA = 50;

    private ImageView mImagePreview;
    private BindCardEndPresenterImpl mPresenter;
    private String uid;
    private int angle;
    /**
     * Uri picked when the camera is launched; it is kept because the photo path is later derived
     * from it, not from the result intent.
     */
    private Uri mPhotoUri;
    /**
     * Stays null until a photo has been taken, which the upload button checks.
     */
    private String mPhotoPath;

    /**
     * title becomes the title bar text, while uid and angle are passed unchanged to the upload.
     */
    public static void start(Context context, String title, String uid, int angle) {
        Intent intent = new Intent(context, BindCardTakeActivity.class);
        intent.putExtra(DATA, title);
        intent.putExtra(UID, uid);
        intent.putExtra(ANGLE, angle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_card_take;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        uid = getIntent().getStringExtra(UID);
        // A missing angle extra defaults to 0.
        angle = getIntent().getIntExtra(ANGLE, 0);
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setLeftButtonAsFinish(this);
        titleView.setTitle(getIntent().getStringExtra(DATA));
        mImagePreview = (ImageView) findViewById(R.id.bind_card_take_preview);
        mPresenter = new BindCardEndPresenterImpl(this);

        findViewById(R.id.bind_card_take_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is requested on every tap, and the camera starts only inside the
                // callback once access is granted.
                new RxPermissions(BindCardTakeActivity.this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            mPhotoUri = PhotoUtil.camera(BindCardTakeActivity.this, REQUEST_CAMERA);
                        } else {
                            ToastyUtil.showError("无法打开相机，请前往设置允许应用打开相机！");
                        }
                    }
                });
            }
        });
        findViewById(R.id.bind_card_upload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both null and an empty path, so uploading before any
                // photo only shows a hint.
                if (TextUtils.isEmpty(mPhotoPath)) {
                    ToastyUtil.showInfo("请先拍照");
                    return;
                }
                mPresenter.uploadFile(new File(mPhotoPath), uid, angle);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture keeps the previous path and preview, so an earlier photo can still
        // be uploaded.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            mPhotoPath = PhotoUtil.getImageUrlFromActivityResult(this, mPhotoUri);
            GlideUtil.setOrdinaryImage(mPhotoPath, mImagePreview);
        }
    }

    @Override
    public void setIdentifyImageSuccess() {
        // Finishing after a successful upload returns to the screen that started this one.
        finish();
    }

    @Override
    public void showError(String message) {
        ToastyUtil.showError(message);
    }

    @Override
    public void showSwipeLoading() {
        showLoading(this);
    }

    @Override
    public void hideSwipeLoading() {
        stopLoading();
    }
}

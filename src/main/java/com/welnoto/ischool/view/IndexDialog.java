/*
 * Shows a cached advertisement image as a full-screen dialog over an activity, and refreshes that
 * cache from the network. The static getAdsAsync fetches ad data, downloads the image to a local
 * file and stores the path, URL and expiry in CacheUtil. A later dialog's bindViews reads those
 * values back and shows the image only while the expiry has not passed. onCreate sets up a
 * full-screen window with transparent system bars, binds the views and fades the image in. The
 * dialog is closed by the skip button or by delayDismiss.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.AdV2;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AndroidWorkaround;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.CacheUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.StatusBarHelper;

import java.io.File;

public class IndexDialog extends Dialog {
    private static final String TAG = "IndexDialog";
    private Activity mActivity;
    private ImageView mIvAd;//广告图片

    public IndexDialog(Activity activity) {
        super(activity, R.style.Dialog_Fullscreen);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResourceHelper.getLayoutId(R.layout.view_dialog_index, false));

        if (AndroidWorkaround.checkDeviceHasNavigationBar(mActivity)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
        }

        // Transparent status and navigation bar colors need API 21, so older devices keep only the
        // full-screen flag.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        StatusBarHelper.MIUISetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.FlymeSetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.SetStatusBarLightMode6(mActivity);

        // Views must be bound before the fade starts, because mIvAd is null until bindViews
        // assigns it.
        bindViews();
        //让背景图从透明到不透明
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        mIvAd.startAnimation(alphaAnimation);
    }

    private void bindViews() {
        mIvAd = (ImageView) findViewById(R.id.iv_ad);
        TextView tvSkip = (TextView) findViewById(R.id.btn_jump);

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking isFinishing and isShowing avoids dismissing a dialog whose activity is
                // going away or that is already closed. The delayed dismiss can also reach that
                // state.
                if (!mActivity.isFinishing() && IndexDialog.this.isShowing()) {
                    IndexDialog.this.dismiss();
                }
            }
        });

        //从缓存中取出已下载的ad图片，未过期则展示
        String adImage = CacheUtil.getInstance().getAdImagePath();
        if (!TextUtils.isEmpty(adImage)) {
            long offlineTime = CacheUtil.getInstance().getAdExpireTs();
            long nowtTime = System.currentTimeMillis()/1000L;
            Log.e(TAG, "bindViews: offlineTime:"+offlineTime);
            Log.e(TAG, "bindViews: nowTime:"+nowtTime);
            // Both values are in seconds, since the current time is divided by 1000. An expiry of
            // 1000 with the clock at 999 shows the ad; at 1001 the image stays empty and the skip
            // button keeps its layout state.
            if(offlineTime >= nowtTime){
                // The image is a local file, so it is loaded by file URI and Glide keeps no
                // disk-cache copy of it.
                Log.e(TAG, "bindViews: image:"+adImage);
                //加载ad
                Glide.with(App.getAppContext())
                        .load(Uri.fromFile(new File(adImage)))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mIvAd);

                tvSkip.setVisibility(View.VISIBLE);
                //ad图片加点击事件
                mIvAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //标记H5 ad已展示
                        App.getInstance().setShowAdH5(true);
                        //显示广告H5
                        Intent intent = new Intent(mActivity, WebViewActivity.class);
                        intent.putExtra("title", CacheUtil.getInstance().getAdTitle());
                        intent.putExtra("url", CacheUtil.getInstance().getAdUrl());
                        mActivity.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 网络获取广告数据并缓存
     */
    public static void getAdsAsync() {
        AppService.getInstance().getAdsAsync(0L, new AsyncCallbackWrapper<ApiDataResult<AdV2>>() {
            @Override
            public void onComplete(final ApiDataResult<AdV2> result) {
                // Nothing happens unless the result is non-null, carries data and has result code
                // 0.
                if (null != result && result.data != null && result.resultCode == 0) {
                    //把当前获取到的ad对象缓存起来，起APP时加载并展示
                    result.data.imgUrl = AttachHelper.getBigUrl(result.data.imgUrl);
                    final File tempFile = LocalStorageHelper.createAdImageFile();
                    DataDownloader.downloadFileAsync(result.data.imgUrl, tempFile, new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void result1) {
                            // The cache is written only inside the download callback; save then
                            // persists path, URL and expiry together.
                            CacheUtil.getInstance().setAdUrl("file://" + tempFile.getPath());
                            CacheUtil.getInstance().setAdImagePath(tempFile.getPath());
                            CacheUtil.getInstance().setAdExpireTs(result.data.expireTs);
                            CacheUtil.getInstance().save();
                        }
                    });
                }
            }
        });
    }

    /**
     * Scales the ad from 1.0 to 1.1 around its centre over one second and keeps the final frame.
     * When it ends, the activity's pending transition is set to no animation.
     */
    private void animateImage() {
        //从小到大动画
        ScaleAnimation sa = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setFillAfter(true);//动画结束保持结束的画面
        sa.setDuration(1000);//设置动画时间
        mIvAd.startAnimation(sa);
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.overridePendingTransition(0,0);
            }
        });
    }

    /**
     * 延迟消失
     * @param millis 毫秒
     */
    public void delayDismiss(final int millis){
        // Sleeps on a new thread so the caller is not blocked, then posts the dismissal to the UI
        // thread, where dialog changes must happen.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    sleep(millis);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same guard as the skip button: after the delay, the activity may be
                            // finishing or the user may already have closed the dialog.
                            if (!mActivity.isFinishing() && IndexDialog.this.isShowing()) {
                                IndexDialog.this.dismiss();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    IndexDialog.this.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
}

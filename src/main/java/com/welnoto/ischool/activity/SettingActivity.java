/*
 * Shows the settings screen. It fills in the version label and mirrors the notification sound and
 * vibration state into two check boxes. Taps on the menu rows open sub-screens or web pages, or
 * run an update check, and the sign-out button logs the user out. On Android O and later the check
 * boxes only reflect the system notification channel: tapping one opens the system channel page,
 * and onResume re-reads the channel. On older versions the boxes write straight into AppConfig.
 * Sign-out asks for confirmation; logout() then tears down the session before the login screen
 * opens and two logout broadcasts go out.
 */
package com.welnoto.ischool.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.NotificationUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.util.UpdateUtil;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebViewHelper;

import java.util.HashMap;

/**
 * 应用设置
 */
public class SettingActivity extends ActivityBase {

    /**
     * Bound fields are assigned by SettingActivity_ViewBinding, and its unbind sets them back to
     * null.
     */
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;

    @BindView(R.id.checkBox_setting_sound)
    CheckBox checkBoxSettingSound;

    @BindView(R.id.checkBox_setting_shock)
    CheckBox checkBoxSettingShock;

    @BindView(R.id.btn_setting_sms)
    CompositeButtonView btnSettingSms;

    @BindView(R.id.btn_setting_version)
    CompositeButtonView btnSettingVersion;


    @BindView(R.id.btn_setting_help)
    CompositeButtonView btnSettingHelp;

    @BindView(R.id.btn_setting_suggest)
    CompositeButtonView btnSettingSuggest;

    @BindView(R.id.btn_setting_about)
    CompositeButtonView btnSettingAbout;

    @BindView(R.id.btn_setting_signout)
    Button btnSettingSignout;

    @BindView(R.id.layout_setting_sms)
    LinearLayout layoutSettingSms;

    /**
     * Action of the local broadcast sent as the last step of sign-out, after this screen has been
     * finished.
     */
    public static final String LOGOUT_ACTION = "com.welnoto.logout.action";


    /**
     * Every id bound in SettingActivity_ViewBinding must exist in this layout, because each lookup
     * there is required.
     */
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle bundle) {
        titleBar.setTitle(R.string.setting);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 软件当前版本
        btnSettingVersion.setContentText("V " + Environment.getPackageVersionName());
        // From Android O, sound and vibration belong to the notification channel, so the boxes
        // show the channel's state: sound counts as on when the channel has any sound set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置都两个check box的选中状态
            checkBoxSettingSound.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.mzxztech.ziyanshuyuanteacher").getSound() != null);
            checkBoxSettingShock.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.mzxztech.ziyanshuyuanteacher").shouldVibrate());
        } else {
            // Before O, the stored AppConfig flags are the only source for both boxes.
            checkBoxSettingSound.setChecked(AppConfig.getInstance().getAlerting());
            checkBoxSettingShock.setChecked(AppConfig.getInstance().getVibrate());
        }
        // On O and later a click listener is used, not a checked-change listener. The tap toggles
        // the box visually but nothing is saved; the user is sent to the system page for the
        // channel, and onResume later resets both boxes from the channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            checkBoxSettingSound.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.O)
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, SettingActivity.this.getPackageName());
                    // The channel id sent here comes from
                    // NotificationUtil.getNotificationChannel(), while the checked state above is
                    // read from the channel looked up by the literal id. Both must name the same
                    // channel for the boxes to match what the page edits.
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationUtil.getNotificationChannel().getId());
                    startActivity(intent);
                }
            });
            // Opens the same system page as the sound box, since vibration is a setting of that
            // same channel.
            checkBoxSettingShock.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.O)
                public void onClick(View v) {
                     Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, SettingActivity.this.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationUtil.getNotificationChannel().getId());
                    startActivity(intent);
                }
            });
        } else {
            // Before O, every toggle is written and saved at once. The listeners are attached
            // after the setChecked calls above, so loading the initial state does not trigger a
            // save.
            checkBoxSettingSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //保存设置
                    AppConfig.getInstance().setAlerting(isChecked);
                    AppConfig.getInstance().save();
                }
            });
            checkBoxSettingShock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppConfig.getInstance().setVibrate(isChecked);
                    AppConfig.getInstance().save();
                }
            });
        }


        // 软件当前版本
        btnSettingVersion.setContentText("V" + Environment.getPackageVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the channel each time the screen returns, so edits made on the system channel
        // page show up. Before O the state lives only in the boxes and AppConfig, so nothing needs
        // refreshing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //设置都两个check box的选中状态
            checkBoxSettingSound.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.mzxztech.ziyanshuyuanteacher").getSound() != null);
            checkBoxSettingShock.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.mzxztech.ziyanshuyuanteacher").shouldVibrate());
        }
    }

    /**
     * Single handler for every menu row. The protocol and privacy rows have no field in this class
     * and exist only as click targets.
     */
    @OnClick({R.id.btn_setting_sms,
            R.id.btn_setting_version,
            R.id.btn_setting_help,
            R.id.btn_setting_suggest,
            R.id.btn_setting_about,
            R.id.btn_setting_signout,
            R.id.btn_setting_protocol,
            R.id.btn_setting_privacy})
    public void onClick(View v) {
        // params carries only the page title handed to SchemeParserManager for the web-page rows.
        HashMap<String, Object> params = new HashMap<>();
        switch (v.getId()) {
            case R.id.btn_setting_sms:
                // 短信设置
                IntentUtil.newIntent(this, SmsSettingActivity.class);
                break;
            case R.id.btn_setting_version:
                // 版本更新
                UpdateUtil.update(this,true);
                break;
            case R.id.btn_setting_privacy:
                // 隐私声明
                params.clear();
                params.put("title", ResourceHelper.getString(R.string.setting_privacy));
                // The page URL is built from this path by Tools.getWebViewUrl, and the title in
                // params goes with it to SchemeParserManager.
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/statement"), params);
                break;
            case R.id.btn_setting_protocol:
                // 用户协议
                params.clear();
                params.put("title", ResourceHelper.getString(R.string.setting_protocol));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/agreement"), params);
                break;
            case R.id.btn_setting_help:
                // 使用帮助
                params.clear();
                params.put("title", ResourceHelper.getString(R.string.setting_help));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/help"), params);
                break;
            case R.id.btn_setting_suggest:
                // 建议反馈
                params.clear();
                params.put("title", ResourceHelper.getString(R.string.setting_suggest));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/advice"), params);
                break;
            case R.id.btn_setting_about:
                // 关于我们
                params.clear();
                params.put("title", ResourceHelper.getString(R.string.setting_about));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/about"), params);
                break;
            case R.id.btn_setting_signout:
                // 退出
                exit();
                break;
        }
    }


    /**
     * 退出登录
     */
    private void exit() {
        // Nothing is torn down until the user confirms; the negative button's listener is empty.
        new com.welnoto.ischool.view.AlertDialog(this).builder().setMsg("是否确认退出")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order matters. The session is torn down first. Then the login screen
                        // opens with IS_FIRST_IN set to false, the home screen is told by a system
                        // broadcast, and this screen finishes. LOGOUT_ACTION goes out last over
                        // the local broadcast instance.
                        logout();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN", false);
                        IntentUtil.newIntent(SettingActivity.this, NewLoginActivity.class, params);
                        //发送广播, 刷新修改登入状态
                        SettingActivity.this.sendBroadcast(new Intent("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"));
                        SettingActivity.this.finish();
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(new Intent(LOGOUT_ACTION));
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }


    /**
     * 清除session信息, 停掉socket长连接
     */
    private void logout() {
        //清除session信息
        AppConfig appConfig = AppConfig.getInstance();
        // Only the saved password is blanked; other AppConfig values, such as the sound and
        // vibration flags, stay stored.
        appConfig.setLastLoginUserPwd("");
        appConfig.save();

        UserConfig.resetInstance();
        RuntimeConfig.resetInstance();
        // logoutAsync is called on the current AppService instance before resetInstance, and no
        // callback is passed, so nothing waits for its result.
        AppService.getInstance().logoutAsync(null);
        AppService.resetInstance();
        UserDbService.resetInstance();
        // The push connection service is stopped with this activity as the context, before the web
        // view cache is cleared.
        NettyPushService.stop(this);
        //清除缓存
        SchoolWebViewHelper.clearWebViewCache(this);
    }

}

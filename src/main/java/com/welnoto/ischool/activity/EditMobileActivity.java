/*
 * Lets the user bind a new mobile number in two steps: request an SMS code, then submit the number
 * with that code. Tapping the code button checks the typed number, disables the button and starts
 * a 60-second countdown on a background thread while the service sends the code. The countdown
 * posts each remaining second to the main-thread handler, which relabels the button and re-enables
 * it at zero. timeFlag is the shared stop signal for that thread, and onDestroy clears it. After a
 * successful save, the new number goes back to the caller with RESULT_OK.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.view.TitleView;

public class EditMobileActivity extends ActivityBase {
    /**
     * Intent key used both to receive the current number and to send back the new one.
     */
    public static final String EXTRA_DATA = "phone";
    public static final int EXTRA_CODE = 90;

    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.bind_phone)
    EditText bindPhone;
    @BindView(R.id.bing_vercode)
    EditText bingVercode;
    @BindView(R.id.bind_code)
    Button bindCode;


    /**
     * Current number from the launching intent; it is only shown as the input hint.
     */
    private String phone;
    /**
     * Set from the input by both getCode and ModifyPhone; the save callback returns this field, so
     * it holds what was typed when save was pressed.
     */
    private String mobilephone;



    /**
     * Loop condition for the countdown thread: getCode sets it true before starting a thread, and
     * onDestroy sets it false so the loop ends at its next check.
     */
    private Boolean timeFlag = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the countdown thread can change the button through it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the seconds left: 42 shows "42s", and 0 restores the original
            // label, the blue background and the enabled state.
            if (msg.what > 0) {
                bindCode.setText(msg.what + "s");
            } else {
                bindCode.setEnabled(true);
                bindCode.setText(ResourceHelper.getString(R.string.get_verification_code));
                bindCode.setBackgroundResource(R.drawable.btn_circle_blue_5);
            }
        }
    };


    @Override
    protected void init(Bundle savedInstanceState) {

        titleBar.setTitle(R.string.modify_phone);

        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightButtonText(getResourceString(R.string.setting_save));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPhone();
            }
        });

        phone = getIntent().getStringExtra(EXTRA_DATA);
        // A null or empty extra leaves the hint the layout already has.
        if (!TextUtils.isEmpty(phone)) {
            bindPhone.setHint(phone);
        }
    }


    /**
     * Wired through the binding class, whose debouncing listener drops rapid repeat taps.
     */
    @OnClick(R.id.bind_code)
    public void onClick() {
        getCode();
    }

    //修改手机绑定
    private void ModifyPhone() {
        String code = bingVercode.getText().toString();
        // The number is checked before the code; the loading indicator and the request only happen
        // when both fields are non-empty.
        if (TextUtils.isEmpty(bindPhone.getText().toString())) {
            Toasty.warning(EditMobileActivity.this, ResourceHelper.getString(R.string.bind_moblie_toast), Toast.LENGTH_SHORT, true).show();
        } else if (TextUtils.isEmpty(code)) {
            Toasty.warning(EditMobileActivity.this, ResourceHelper.getString(R.string.bind_moblie_toast2), Toast.LENGTH_SHORT, true).show();
        } else {
            showLoading(this);
            mobilephone = bindPhone.getText().toString();
            AppService.getInstance().setMobileAsync(mobilephone, code, new IAsyncCallback<ApiResult>() {
                @Override
                public void onComplete(ApiResult apiResult) {
                   stopLoading();
                    // resultCode 0 means success; any other code shows the server's resultMsg and
                    // keeps the screen open so the user can retry.
                    if (apiResult.resultCode == 0) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_DATA, mobilephone);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Toasty.error(EditMobileActivity.this, apiResult.resultMsg, Toast.LENGTH_SHORT, true).show();
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // A failed request stops the loading indicator and shows a generic toast,
                    // leaving the inputs as they were.
                    stopLoading();
                    Toasty.error(EditMobileActivity.this, ResourceHelper.getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true).show();
                }
            });
        }
    }

    //获取验证码
    private void getCode() {
        mobilephone = bindPhone.getText().toString();
        // Both early returns happen before the button is disabled or a thread is started, so a bad
        // number leaves the button usable.
        if (TextUtils.isEmpty(mobilephone)) {
            Toasty.error(EditMobileActivity.this, ResourceHelper.getString(R.string.bind_moblie_toast), Toast.LENGTH_SHORT, true).show();
            return;
        }
        if(!TextUtil.isMobile(mobilephone)){
            Toasty.error(EditMobileActivity.this, ResourceHelper.getString(R.string.activity_open_register_setup1_toast_mobile_invalid), Toast.LENGTH_SHORT, true).show();
            return ;
        }
        // The button is disabled before the countdown starts so more taps cannot start a second
        // thread while one is running.
        bindCode.setBackgroundResource(R.drawable.btn_circle_gray_5);
        bindCode.setEnabled(false);

        timeFlag = true;
        new Thread() {
            public void run() {
                // Counts 60 down to 0 and sleeps before each send. The first "60s" label appears
                // after one second, and the 0 that re-enables the button arrives about 61 seconds
                // after the tap.
                int time = 60;
                while (time >= 0 && timeFlag) {
                    try {
                        sleep(1000);
                        Message msg = Message.obtain();
                        msg.what = time;

                        handler.sendMessage(msg);
                        time--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        AppService.getInstance().getSmsVerifyCodeAsync(mobilephone, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult apiResult) {
                // A non-zero result only shows a warning; the countdown keeps running and the
                // button stays disabled until it reaches 0.
                if (apiResult.resultCode != 0) {
                    Toasty.warning(EditMobileActivity.this, apiResult.resultMsg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // When the request fails, the button is re-enabled and turned blue at once, so the
                // user can ask for a code again.
                bindCode.setBackgroundResource(R.drawable.btn_circle_blue_5);
                bindCode.setEnabled(true);
                Toasty.warning(EditMobileActivity.this, ResourceHelper.getString(R.string.bind_moblie_toast3), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop at its next condition check, so it stops posting to the handler
        // once the activity is destroyed.
        timeFlag = false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bindmobile;
    }
}

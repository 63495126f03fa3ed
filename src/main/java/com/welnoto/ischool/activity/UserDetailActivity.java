/*
 * Shows a user's profile (avatar, name, gender and signature) and links from it to that user's
 * home page and to a chat with them. The User object comes either from the launching intent or,
 * when absent, from an asynchronous server call keyed by the uid extra. Both paths end in setData,
 * and the field user is what the click handler reads.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UserDetailActivity extends ActivityBase {
    public static final String EXTRA_DATA_ID = "EXTRA_DATA_ID";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.information_detail_image)
    ImageView informationDetailImage;
    @BindView(R.id.information_detail_name)
    TextView informationDetailName;
    @BindView(R.id.information_sex)
    TextView informationSex;
    @BindView(R.id.information_my_space)
    TextView informationMySpace;
    @BindView(R.id.information_signature)
    TextView informationSignature;
    @BindView(R.id.service_detail_btn)
    TextView serviceDetailBtn;
    @BindView(R.id.layout_my_space)
    LinearLayout layoutMySpace;
    /**
     * Uid used only for the server fetch; it is ignored when a User object is passed in.
     */
    private long mUid;
    //传过来的信息
    private User user;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.user_detail_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without EXTRA_DATA_ID, the profile loaded is the current login user's.
        mUid = getIntent().getLongExtra(EXTRA_DATA_ID, AppService.getInstance().getCurrentUser().uid);
        // A passed User is shown directly and no request is made.
        user = (User) getIntent().getSerializableExtra(EXTRA_DATA);
        if (user == null) {
            getData();
        } else {
            setData(user);
        }
    }

    /**
     * 从服务器加载数据
     */
    private void getData() {
        AppService.getInstance().getUserInfoAsync(mUid, new IAsyncCallback<ApiDataResult<User>>() {
            @Override
            public void onComplete(ApiDataResult<User> result) {
                // A missing result or missing data shows a generic error. A present result with a
                // non-zero resultCode shows the server's own message instead.
                if (result == null || result.data == null) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    return;
                }
                if (result.resultCode == 0) {
                    // Storing the loaded user enables the home page and chat buttons, which do
                    // nothing while it is null.
                    user = result.data;
                    setData(result.data);
                } else {
                    ToastyUtil.showError(result.resultMsg);
                }

            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }


    /**
     * 设置数据
     */
    private void setData(User user) {
        // Without an icon URL, the image view keeps whatever the layout set.
        if (user.icon != null) {
            Glide.with(this)
                    .load(user.icon)
                    .centerCrop()
                    .crossFade(500)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .crossFade(500)
                    .into(informationDetailImage);
        }

        informationDetailName.setText(user.userName);
        informationSignature.setText(user.signature);
        // 1 maps to 男 and 0 to 女; any other value leaves the sex text untouched.
        if (user.gender == 1) {
            informationSex.setText("男");
        } else if (user.gender == 0) {
            informationSex.setText("女");
        }

    }

    @OnClick({R.id.layout_my_space, R.id.service_detail_btn})
    public void onViewClicked(View view) {
        // Clicks made before the profile is known are ignored.
        if (user == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_my_space:
                Intent intent = new Intent(this, MyHomePageActivity.class);
                // The home page receives the uid under EXTRA_DATA_UID.
                intent.putExtra("EXTRA_DATA_UID", user.uid);
                startActivity(intent);
                break;
            case R.id.service_detail_btn:
                //跳转到聊天界面
                Intent Chatintent = new Intent(this, ChatActivity.class);
                // The chat screen gets type 0, the whole User, the uid as a decimal string and the
                // user name as its title.
                Chatintent.putExtra("chat_type", "0");
                Chatintent.putExtra("chat_user", user);
                Chatintent.putExtra("chatid", "" + user.uid);
                Chatintent.putExtra("chat_title", user.userName);
                startActivity(Chatintent);
                break;
        }
    }
}

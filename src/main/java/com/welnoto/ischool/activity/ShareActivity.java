/*
 * Lets the user pick one of their classes, add a note, and post the message from the "share_data"
 * extra to that class. The class defaults to the last selected group, and the class list loads
 * from the user database in the background. On send, an empty note is replaced by the message
 * title. On success the page returns RESULT_OK and closes.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享到班级圈：选择班级、写几句话，把"share_data"中的链接发到班级圈。
 * 网页分享（isShareCircle）与公众号消息转发走不同的接口。
 */
public class ShareActivity extends ActivityBase {

    private TextView mTvClass;
    private EditText mEditContent;
    /**
     * The shared item from the launching intent, which must be present because init reads its
     * title at once.
     */
    private ServiceChatMessage.Message mMessage;
    /**
     * The chosen class. Sharing is refused while it is null.
     */
    private Group mGroup;
    /**
     * Filled in the background. The dialog shows only the classes loaded by the time it opens.
     */
    private final List<Group> mGroupList = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_share;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mMessage = (ServiceChatMessage.Message) getIntent().getSerializableExtra("share_data");
        mTvClass = (TextView) findViewById(R.id.tv_share_class);
        mEditContent = (EditText) findViewById(R.id.share_edit);
        ((TextView) findViewById(R.id.share_summary)).setText(mMessage.title);

        TitleView titleBar = (TitleView) findViewById(R.id.titleBar);
        titleBar.setTitle(ResourceHelper.getString(R.string.share_circle_title));
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonText(ResourceHelper.getString(R.string.share_circle_send));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        findViewById(R.id.btn_choice_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseClass();
            }
        });

        // Preselects the last class used elsewhere, so the user can often send without choosing.
        mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (mGroup != null) {
            mTvClass.setText(mGroup.nickName);
        }
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        // Without a current user database the list stays empty, and only the preselected class is
        // available.
        if (userDbService != null) {
            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onComplete(List<Group> groups) {
                    if (groups != null) {
                        mGroupList.addAll(groups);
                    }
                }

                // Load errors are ignored, which leaves the list empty.
                @Override
                public void onError(ErrorInfo errorInfo) {
                }
            });
        }
    }

    private void chooseClass() {
        final ListDialog dialog = new ListDialog(this);
        // The dialog is 80% of the screen width: on a 1080-pixel screen, (int) (1080 * 0.8) = 864.
        dialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth(this) * 0.8),
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle("我的全部班级");
        dialog.setContentListAdapter(new BaseListAdapter<Group>(this, mGroupList, R.layout.layout_item_list) {
            @Override
            public void convert(BaseListViewHolder holder, Group item, int position) {
                holder.setText(R.id.textView, item.nickName);
            }
        });
        dialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the group from the adapter, which holds the same objects as mGroupList.
                mGroup = (Group) parent.getAdapter().getItem(position);
                mTvClass.setText(mGroup.nickName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void share() {
        if (mGroup == null) {
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.share_circle_no_class));
            return;
        }
        String content = mEditContent.getText().toString().trim();
        // With no note, the message title is posted as the text.
        if (TextUtils.isEmpty(content)) {
            content = mMessage.title;
        }
        showLoading(this);
        IAsyncCallback<ApiDataResult<Long>> callback = new IAsyncCallback<ApiDataResult<Long>>() {
            @Override
            public void onComplete(ApiDataResult<Long> result) {
                stopLoading();
                // Any nonzero code is a failure, and the server's message is shown.
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                ToastyUtil.showSuccess(ResourceHelper.getString(R.string.share_circle_success));
                // Lets the caller know the share went through.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                stopLoading();
                ToastyUtil.showError(ResourceHelper.getString(R.string.share_circle_failed));
            }
        };
        // Shared web pages go through the circle-share API with their type. Forwarded messages go
        // through the forward API, keyed by message id.
        if (mMessage.isShareCircle) {
            AppService.getInstance().shareToCircleAsync(mGroup.gid, content, mMessage.type, mMessage.mid, callback);
        } else {
            AppService.getInstance().forwardServiceMessageAsync(mMessage.mid, mGroup.gid, content, callback);
        }
    }
}

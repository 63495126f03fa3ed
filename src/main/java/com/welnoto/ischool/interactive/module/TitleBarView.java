/*
 * Title bar module with a back button and an optional share button, set up once from module
 * metadata. initModule copies the title and share settings into fields and calls updateView to
 * apply them. The same fields later feed the share message built on click. Both buttons act only
 * when mActivity is set, which only the ActivityBase overload of initModule does.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ShareDialog;

public class TitleBarView extends LinearLayout implements Module, View.OnClickListener {

    public ModuleCore mModuleCore = null;

    private Context mContext;
    private ActivityBase mActivity = null;
    private TextView mTitleView;
    private IconTextView mBackIcon;
    private IconTextView mShareIcon;

    private String mUUID;
    private String mTitle;
    private boolean mShare_enable;
    private String mShare_title;
    private String mShare_content;
    private String mShare_image;
    private String mShare_url;
    /**
     * Copied from share_circle_type and passed as the share message's type.
     */
    private int mShare_ciclr_type;

    public TitleBarView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        //初始化View
        View view = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(R.layout.view_titlebarview), null);
        bindViews(view);
        addView(view);
    }

    private void bindViews(View rootView) {

        mTitleView = (TextView) rootView.findViewById(R.id.titleview_center_text);
        mBackIcon = (IconTextView) rootView.findViewById(R.id.titleview_left_text);
        mShareIcon = (IconTextView) rootView.findViewById(R.id.titleview_right_text);

        mBackIcon.setOnClickListener(this);
        mShareIcon.setOnClickListener(this);
    }


    private void updateView() {
        mTitleView.setText(mTitle);
        if (mShare_enable) {
            mShareIcon.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the share icon's space in the layout when sharing
            // is off.
            mShareIcon.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void initModule(ActivityBase activity, Metadata moduleMetadata) {
        mActivity = activity;
        initModule(moduleMetadata);
    }

    @Override
    public void initModule(Metadata moduleMetadata) {
        mModuleCore = new ModuleCore(262144L, moduleMetadata.message_filter);
        mUUID = moduleMetadata.uuid;
        mTitle = moduleMetadata.title;
        mShare_enable = moduleMetadata.share_enable;
        mShare_title = moduleMetadata.share_title;
        mShare_content = moduleMetadata.share_content;
        mShare_image = moduleMetadata.share_image;
        mShare_url = moduleMetadata.share_url;
        mShare_ciclr_type = moduleMetadata.share_circle_type;
        updateView();
    }

    @Override
    public void destroyModule() {

    }

    public static int getViewHeight() {
        // Fixed 50dp bar height converted to pixels for the current screen density.
        return UnitUtil.dip2px(50);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titleview_left_text:
                // Back closes the hosting activity.
                if (mActivity != null) {
                    mActivity.finish();
                }
                break;
            case R.id.titleview_right_text:
                if (mActivity != null) {
                    // Builds a circle share message from the fields captured in initModule and
                    // shows it in a ShareDialog on the hosting activity.
                    ServiceChatMessage.Message message = new ServiceChatMessage.Message();
                    message.mid = mUUID;
                    message.url = mShare_url;
                    message.title = mShare_title;
                    message.image = mShare_image;
                    message.summary = mShare_content;
                    message.type = mShare_ciclr_type;
                    message.isShareCircle = true;
                    ShareDialog dialog = new ShareDialog(mActivity, message);
                    dialog.show();
                }
                break;
        }
    }
}

/*
 * Shows the instructions for one capture angle before capturing begins. start() packs the title,
 * child UID and angle code into the intent, and beforeInit reads them back. init sets the title
 * and picks the instruction text for the angle. The start button hands the same three values on to
 * BindCardTakeActivity.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.view.TitleView;

public class BindCardMidActivity extends ActivityBase {
    /**
     * Extra keys shared by start() and beforeInit(); both must use these same constants for the
     * values to arrive.
     */
    private static final String DATA = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_DATA";
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_UID";
    private static final String ANGLE = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_ANGLE";

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.tv_text)
    TextView mTvText;

    private String title;
    private String uid;
    private int angle;

    /**
     * 进行图像采集
     *
     * @param activity 上下文
     * @param title    标题
     * @param uid      孩子的uid
     * @param angle    需要采集图像的角度
     */
    public static void start(Context activity, String title, String uid, int angle) {
        Intent intent = new Intent(activity, BindCardMidActivity.class);
        intent.putExtra(DATA, title);
        intent.putExtra(UID, uid);
        intent.putExtra(ANGLE, angle);
        activity.startActivity(intent);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        title = intent.getStringExtra(DATA);
        uid = intent.getStringExtra(UID);
        // Without the extra, angle is 0, which matches no case in init, so the instruction text
        // stays as the layout sets it.
        angle = intent.getIntExtra(ANGLE, 0);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_card_mid;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(title);
        // Uses the same angle codes as BindCardActivity: 1 with the left text, 13 with face, 5
        // with right and 3 with face2.
        switch (angle) {
            case 1: {
                mTvText.setText(getResourceString(R.string.bind_card_text_left));
                break;
            }
            case 13: {
                mTvText.setText(getResourceString(R.string.bind_card_text_face));
                break;
            }
            case 5: {
                mTvText.setText(getResourceString(R.string.bind_card_text_right));
                break;
            }
            case 3: {
                mTvText.setText(getResourceString(R.string.bind_card_text_face2));
                break;
            }
            default:
                break;
        }
    }

    @OnClick(R.id.btn_start)
    public void onViewClicked() {
        // Passes the values on unchanged, so the capture screen gets the angle chosen on the first
        // screen.
        BindCardTakeActivity.start(this, title, uid, angle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields and wires btn_start to onViewClicked through
        // BindCardMidActivity_ViewBinding.
        ButterKnife.bind(this);
    }
}

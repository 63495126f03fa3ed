/*
 * Shows a selectable list of the student scores passed in by intent and forwards the chosen ones
 * to ScoreSendActivity. init reads the score list and the report from the intent, registers a
 * local broadcast receiver and builds the adapter. The right title button collects the values of
 * the adapter's selection map and opens the send screen with them and the report id. When the send
 * screen broadcasts a successful send, the receiver finishes this screen too, and onDestroy
 * unregisters the receiver.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.adapter.ScoreSelectUserAdapter;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择已存的学生分数用户
 */

public class ScoreSelectUserActivity extends ActivityBase {

    @BindView(R.id.titleBar)
    TitleView titleBar;
    @BindView(com.welnoto.ischool.R.id.user_select_list)
    ListView userSelectList;
    private ScoreSelectUserAdapter scoreSelectUserAdapter;
    private List<Score> mScores;
    private ScoreReport scoreReport;
    /**
     * Copied from the incoming report's id in init and forwarded to the send screen, which reads
     * it with getLongExtra and a default of 0.
     */
    private long reportid = 0;

    /**
     * Kept so that onDestroy can unregister the same instance that registerReceiver registered.
     */
    private SendGradeReceiver sendGradeReceiver;

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_select_user;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(com.welnoto.ischool.R.string.mass_send_comments);
        titleBar.setLeftButtonText(getResourceString(com.welnoto.ischool.R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(com.welnoto.ischool.R.string.send));
        // The list arrives as a Serializable extra, so the cast is unchecked; it may be null, and
        // then no adapter or send button action is set up.
        mScores = (List<Score>) getIntent().getSerializableExtra(ScoreSendActivity.SEND_DATA);
        scoreReport = (ScoreReport) getIntent().getSerializableExtra(ScoreSendActivity.SEND_DATA_REPORT);
        // The id is read straight from the report, so this screen needs the report extra to be
        // present.
        reportid = scoreReport.id;
        // Registered before the null check, so the screen still closes on a success broadcast even
        // when no score list was passed.
        registerReceiver();
        if (mScores != null) {
            scoreSelectUserAdapter = new ScoreSelectUserAdapter(this, mScores, scoreReport);
            userSelectList.setAdapter(scoreSelectUserAdapter);
            // The same list is reused across taps and cleared first, so each tap sends only the
            // current selection and not the selections of earlier taps.
            final List<Score> list = new ArrayList<>();
            titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.clear();
                    // Only the map's values go forward, in the map's iteration order; the long
                    // keys are dropped.
                    for (Map.Entry<Long, Score> scoreEntry : scoreSelectUserAdapter.getSelectMap().entrySet()) {
                        list.add(scoreEntry.getValue());
                    }
                    Map<String, Object> param = new HashMap<>();
                    // The send screen reads this key with getSerializableExtra, so the list is
                    // passed as a Serializable.
                    param.put(ScoreSendActivity.SEND_DATA, (Serializable) list);
                    param.put(ScoreSendActivity.SEND_DATA_REPORTID, reportid);
                    IntentUtil.newIntent(ScoreSelectUserActivity.this, ScoreSendActivity.class, param);
                }
            });
        }
    }

    /**
     * Finishes this screen once the send screen reports success, so after a send the user does not
     * land back on the selection list.
     */
    class SendGradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(ScoreSendActivity.ACTION_GRADES_SEND_SUCCEED.equals(intent.getAction())){
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if init stopped before registerReceiver ran; the guard keeps unregister from
        // being called with null.
        if (sendGradeReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendGradeReceiver);
        }
    }

    private void registerReceiver() {
        sendGradeReceiver = new SendGradeReceiver();
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendGradeReceiver, new IntentFilter(ScoreSendActivity.ACTION_GRADES_SEND_SUCCEED));
    }
}

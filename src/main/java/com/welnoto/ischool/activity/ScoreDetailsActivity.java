/*
 * Fetches one score report by id and shows it on two tabs: a detail fragment and an analysis
 * fragment. Both fragments live in one container and are switched by show and hide. When the
 * report arrives it is passed to each fragment through ScoreUpdateListener. Users who aren't
 * parents also get a title-bar button that opens ScoreMassActivity with the loaded report.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.fragment.ScoreAnalysisFragment;
import com.welnoto.ischool.fragment.ScoreDetailFragment;
import com.welnoto.ischool.listener.ScoreUpdateListener;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.HashMap;

/**
 * 成绩单详情：成绩详情和成绩分析两页，成绩单取到后交给两页显示
 */
public class ScoreDetailsActivity extends ActivityBase {
    private static final String EXTRA_ID = "extra_id";
    /**
     * The same strings serve as tab labels, titles and fragment tags, so a tab's position indexes
     * both TABS and mFragments.
     */
    private static final String[] TABS = {"成绩详情", "成绩分析"};

    private TitleView mTitleView;
    /**
     * Index 0 is the detail page and index 1 the analysis page. The tab switching assumes exactly
     * two.
     */
    private Fragment[] mFragments = new Fragment[2];
    private ScoreReport mReport;
    /**
     * The report id. It is -1 when neither the command argument nor the extra supplies one.
     */
    private long mId;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (argument != null) {
            // A scheme launch carries the id in the command argument; otherwise it comes from
            // EXTRA_ID.
            mId = argument.getArg("id", -1L);
        } else {
            mId = getIntent().getLongExtra(EXTRA_ID, -1);
        }

        mTitleView = (TitleView) findViewById(R.id.titleBar);
        mTitleView.setTitle(TABS[0]);
        mTitleView.setLeftButtonAsFinish(this);
        // Parents can't mass-send, so only other users get this button.
        if (!ProjectVersion.isParent()) {
            mTitleView.setRightButtonText(getResourceString(R.string.mass));
            mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until the report has loaded, the button does nothing.
                    if (mReport != null) {
                        HashMap<String, Object> extras = new HashMap<>();
                        // The key, including its leading space, matches the one ScoreMassActivity
                        // reads.
                        extras.put(" ScoreReportData", mReport);
                        IntentUtil.newIntent(ScoreDetailsActivity.this, ScoreMassActivity.class, extras);
                    }
                }
            });
        }

        // On a fresh start both fragments are added and the analysis page is hidden. After a
        // restore the fragment manager has already recreated them, so they are found by tag rather
        // than added twice.
        if (savedInstanceState == null) {
            mFragments[0] = new ScoreDetailFragment();
            mFragments[1] = ScoreAnalysisFragment.newInstance(mId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.score_details_container, mFragments[0], TABS[0])
                    .add(R.id.score_details_container, mFragments[1], TABS[1])
                    .hide(mFragments[1])
                    .commit();
        } else {
            mFragments[0] = getSupportFragmentManager().findFragmentByTag(TABS[0]);
            mFragments[1] = getSupportFragmentManager().findFragmentByTag(TABS[1]);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.score_details_tab);
        // Tabs are added in TABS order, so tab position equals the fragment index.
        for (String tab : TABS) {
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTitleView.setTitle(TABS[tab.getPosition()]);
                // Shows the chosen page and hides the other one. For example, position 1 shows
                // mFragments[1] and hides mFragments[1 - 1] = mFragments[0].
                getSupportFragmentManager().beginTransaction()
                        .show(mFragments[tab.getPosition()])
                        .hide(mFragments[1 - tab.getPosition()])
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        getData();
    }

    private void getData() {
        showLoading(this);
        AppService.getInstance().getScoreReportDetailAsync(mId, new AsyncCallbackWrapper<ApiDataResult<ScoreReport>>() {
            @Override
            public void onComplete(ApiDataResult<ScoreReport> result) {
                stopLoading();
                // A resultCode of 0 with data means success. Any other code shows the server's
                // message.
                if (result.resultCode == 0 && result.data != null) {
                    // A report that fails the integrity check is dropped without a message, so the
                    // pages stay empty.
                    if (ScoreReport.isDataIntegrity(result.data)) {
                        mReport = result.data;
                        // Both fragments must implement ScoreUpdateListener for this cast to work.
                        for (Fragment fragment : mFragments) {
                            ((ScoreUpdateListener) fragment).update(mReport);
                        }
                    }
                } else {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                stopLoading();
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
            }
        });
    }
}

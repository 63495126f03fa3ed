/*
 * Shows one school's profile screen (name, emblem, motto, banner and up to six navigation tiles)
 * and lets the user switch between the schools the server returns. init first puts placeholder
 * images and click handlers in place, then requests the school list. On success the async callback
 * stores the list, resets the selection to the first school, rebuilds the name list used by the
 * chooser dialog and calls updateUI. mSchools, mChooseIndex and mSchoolNames are shared state:
 * updateUI and every tile click read the school at mChooseIndex, and changeSchool only moves that
 * index and redraws.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolActivity extends ActivityBase {

    @BindView(R.id.mTitleBar)
    TitleView mTitleView = null;                          //Titlebar

    @BindView(R.id.school_name_text)
    TextView mSchoolNameText;

    @BindView(R.id.school_icon)
    CircleImageView mSchoolIcon;

    @BindView(R.id.school_motto)
    TextView mSchoolMotto = null;                        //school motto格言

    @BindView(R.id.school_banner)
    ImageView mSchoolBanner = null;

    @BindView(R.id.item1)
    RelativeLayout mItem1RL = null;

    @BindView(R.id.item2)
    RelativeLayout mItem2RL = null;

    @BindView(R.id.item3)
    RelativeLayout mItem3RL = null;

    @BindView(R.id.item4)
    RelativeLayout mItem4RL = null;

    @BindView(R.id.item5)
    RelativeLayout mItem5RL = null;

    @BindView(R.id.item6)
    RelativeLayout mItem6RL = null;

    @BindView(R.id.news_text)
    TextView mSchoolNewsText = null;                     //校园新闻

    @BindView(R.id.dynamic_text)
    TextView mSchoolDynamicText = null;                  //动态

    @BindView(R.id.course_text)
    TextView mSchoolCourseText = null;                   //课程

    @BindView(R.id.culture_text)
    TextView mSchoolCultureText = null;                   //校园文化

    @BindView(R.id.class_text)
    TextView mSchoolClassText = null;                     //班级

    @BindView(R.id.introduction_text)
    TextView mSchoolIntroductionText = null;                     //校园简介

    @BindView(R.id.imgbtn_news)
    ImageView mSchoolNews = null;                         //校园新闻button

    @BindView(R.id.imgbtn_dynamic)
    ImageView mSchoolDynamic = null;                      //动态button

    @BindView(R.id.imgbtn_course)
    ImageView mSchoolCourse = null;                       //课程button

    @BindView(R.id.imgbtn_culture)
    ImageView mSchoolCulture = null;                      //校园文化button

    @BindView(R.id.imgbtn_class)
    ImageView mSchoolClass = null;                        //班级button

    @BindView(R.id.imgbtn_introduction)
    ImageView mSchoolIntroduction = null;                 //校园简介button

    /**
     * Schools from the last successful non-empty response; null until then, which is why every
     * reader checks it first.
     */
    private List<School> mSchools = null;

    /**
     * Position in mSchools of the school on screen; reset to 0 for each new list and set from the
     * chooser dialog's selected position.
     */
    private int mChooseIndex = 0;

    /**
     * Display names kept in the same order as mSchools, so a dialog position maps directly to a
     * school index.
     */
    private List<String> mSchoolNames = new ArrayList<String>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_school_info;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views get their defaults and listeners before the request starts, so the screen is
        // filled and clicks are already guarded even if the response is slow or fails.
        initView();
        getSchoolInfo();
    }

    /**
     * Bundled drawables act as placeholders for the banner, emblem and six tile icons until
     * updateUI loads the server images over them.
     */
    private void initView() {
        Glide.with(this).load(R.drawable.bgfail).into(mSchoolBanner);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolIcon);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolNews);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolDynamic);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolCourse);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolCulture);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolClass);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolIntroduction);
        setTitle();
        setListener();
    }

    private void setTitle(){
        mTitleView.setLeftButtonAsFinish(this);
        // The title text takes the transparent color, so only the left button that finishes the
        // activity is visible over the banner.
        mTitleView.setTitleColor(getResourceColor(R.color.transparent));
        mTitleView.showBottomLine(false);
    }

    /**
     * Each icon opens the navigation at a fixed position in the chosen school's list: news 0,
     * dynamic 1, course 2, culture 3, class 4, introduction 5. updateUI uses the same positions,
     * so an icon opens the entry whose name and image it shows.
     */
    private void setListener(){
        mSchoolNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks short-circuit in order: no list, index past the end, null
                // navigations, too few entries or a null entry each make the click do nothing.
                // Example: a school with 3 navigations ignores taps on culture (index 3), because
                // size 3 is not greater than 3.
                if (mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null
                        && mSchools.get(mChooseIndex).navigations.size() > 0 && mSchools.get(mChooseIndex).navigations.get(0) != null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(0);
                    // The navigation's name is passed under "title" to the scheme handler, which
                    // opens navigation.uri.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        mSchoolDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null
                        && mSchools.get(mChooseIndex).navigations.size() > 1 && mSchools.get(mChooseIndex).navigations.get(1) != null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(1);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        mSchoolCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null
                        && mSchools.get(mChooseIndex).navigations.size() > 2 && mSchools.get(mChooseIndex).navigations.get(2) != null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(2);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        mSchoolCulture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null
                        && mSchools.get(mChooseIndex).navigations.size() > 3 && mSchools.get(mChooseIndex).navigations.get(3) != null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(3);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        mSchoolClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null
                        && mSchools.get(mChooseIndex).navigations.size() > 4 && mSchools.get(mChooseIndex).navigations.get(4) != null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(4);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        mSchoolIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null
                        && mSchools.get(mChooseIndex).navigations.size() > 5 && mSchools.get(mChooseIndex).navigations.get(5) != null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(5);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });
    }

    /**
     * Shows the loading indicator, then fetches the school list asynchronously; the callback hides
     * the indicator first, on both the error and the success path.
     */
    private void getSchoolInfo() {
        showLoading(this);
        AppService.getInstance().getSchoolListAsync(new AsyncCallbackWrapper<ApiDataResult<List<School>>>() {
            @Override
            public void onComplete(ApiDataResult<List<School>> apiDataResult) {
                stopLoading();
                // A nonzero resultCode counts as failure: the server's message is shown as a toast
                // and the early return skips super.onComplete, leaving the earlier schools and
                // screen unchanged.
                if (apiDataResult.resultCode != 0) {
                    Toast.makeText(SchoolActivity.this, apiDataResult.resultMsg, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // A success with null or empty data also keeps the previous schools and screen
                    // as they were.
                    if (apiDataResult.data != null && apiDataResult.data.size() > 0) {
                        mSchools = apiDataResult.data;
                        // The selection is reset because the old index may be out of range for the
                        // new list.
                        mChooseIndex = 0;
                        mSchoolNames.clear();
                        for(int i = 0; i < mSchools.size(); i++){
                            mSchoolNames.add(mSchools.get(i).name);
                        }
                        updateUI();
                    }
                }

                // Reached only on success, whether or not data came back.
                super.onComplete(apiDataResult);
            }
        });
    }

    /**
     * Redraws the screen for the school at mChooseIndex. All six tiles are hidden first, so
     * switching to a school with fewer navigations leaves no stale tiles. INVISIBLE keeps the
     * tiles' layout space, so the grid does not shift.
     */
    private void updateUI(){
        mItem1RL.setVisibility(View.INVISIBLE);
        mItem2RL.setVisibility(View.INVISIBLE);
        mItem3RL.setVisibility(View.INVISIBLE);
        mItem4RL.setVisibility(View.INVISIBLE);
        mItem5RL.setVisibility(View.INVISIBLE);
        mItem6RL.setVisibility(View.INVISIBLE);
        if (mSchools != null && mSchools.size() > mChooseIndex){
            String schoolName = mSchools.get(mChooseIndex).name;
            // Names longer than six characters keep their first six followed by "...". An
            // eight-character name becomes its first six plus "...", and a six-character name is
            // shown unchanged.
            if (schoolName.length() > 6){
                schoolName = schoolName.substring(0, 6) + "...";
            }
            mSchoolNameText.setText(schoolName);
            // The avatar goes through AttachHelper.getMmlogoUrl before loading and falls back to
            // the bundled emblem on error. The banner URL is loaded as given, with bgfail as its
            // fallback.
            Glide.with(this).load(AttachHelper.getMmlogoUrl(mSchools.get(mChooseIndex).avatar)).error(R.drawable.xiaohui166).into(mSchoolIcon);
            mSchoolMotto.setText(mSchools.get(mChooseIndex).sign);
            Glide.with(this).load(mSchools.get(mChooseIndex).banner).error(R.drawable.bgfail).into(mSchoolBanner);

            if (mSchools.get(mChooseIndex).navigations != null) {
                // Position i in navigations drives tile i. Entries past the sixth fall to default
                // and are ignored, and a null entry leaves its tile hidden.
                for (int i = 0; i < mSchools.get(mChooseIndex).navigations.size(); i++) {
                    School.Navigation tab = mSchools.get(mChooseIndex).navigations.get(i);
                    if (tab != null) {
                        switch (i) {
                            case 0:
                                mItem1RL.setVisibility(View.VISIBLE);
                                mSchoolNewsText.setText(tab.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(tab.avatar)).error(R.drawable.xiaohui166).into(mSchoolNews);
                                break;
                            case 1:
                                mItem2RL.setVisibility(View.VISIBLE);
                                mSchoolDynamicText.setText(tab.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(tab.avatar)).error(R.drawable.xiaohui166).into(mSchoolDynamic);
                                break;
                            case 2:
                                mItem3RL.setVisibility(View.VISIBLE);
                                mSchoolCourseText.setText(tab.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(tab.avatar)).error(R.drawable.xiaohui166).into(mSchoolCourse);
                                break;
                            case 3:
                                mItem4RL.setVisibility(View.VISIBLE);
                                mSchoolCultureText.setText(tab.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(tab.avatar)).error(R.drawable.xiaohui166).into(mSchoolCulture);
                                break;
                            case 4:
                                mItem5RL.setVisibility(View.VISIBLE);
                                mSchoolClassText.setText(tab.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(tab.avatar)).error(R.drawable.xiaohui166).into(mSchoolClass);
                                break;
                            case 5:
                                mItem6RL.setVisibility(View.VISIBLE);
                                mSchoolIntroductionText.setText(tab.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(tab.avatar)).error(R.drawable.xiaohui166).into(mSchoolIntroduction);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    @OnClick({R.id.school_name_arrow, R.id.school_name_text})
    public void changeSchool() {
        new MaterialDialog.Builder(this).items(mSchoolNames).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                mChooseIndex = position;
                updateUI();
            }
        }).show();
    }
}

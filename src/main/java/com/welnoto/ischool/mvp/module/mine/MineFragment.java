/*
 * Shows the signed-in user's profile page: name, signature, avatar with a blurred header copy, the
 * current class, a server-driven menu list and shortcut buttons to other screens. The fragment is
 * the view half of a presenter pair: init creates MinePresenterImpl, asks it for groups, menu
 * items and child info, and the presenter answers through the MineContract.MineView callbacks
 * below. Those callbacks fill mGroupsList and mNewChildInfoList, which the click handler later
 * reads to decide what to show or open. Pull-to-refresh reissues the menu and child requests, and
 * onDestroyView unsubscribes the presenter.
 */
package com.welnoto.ischool.mvp.module.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.IschoolSettingActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.mvp.module.attendance.manage.AttendanceManageActivity;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconGradientTextView;
import com.welnoto.ischool.view.IconTextButton;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MineFragment extends FragmentBase
        implements MineContract.MineView, OnRefreshListener {
    private static final String TAG = "MineFragment";

    @BindView(R.id.mine_appbar)
    AppBarLayout mAppbar;
    @BindView(R.id.mine_collapsingToolBar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.mine_title_layout)
    RelativeLayout mLayoutTitle;
    @BindView(R.id.mine_avatar)
    CircleImageView mAvatar;
    @BindView(R.id.mine_avatar_bg)
    ImageView mAvatarBg;
    @BindView(R.id.mine_statusbar)
    LinearLayout mStatusBarLayout;
    @BindView(R.id.mine_title_name)
    TextView mTitleName;
    @BindView(R.id.mine_title_sign)
    TextView mTitleSign;
    @BindView(R.id.mine_title_setting)
    IconTextView mTitleSetting;
    @BindView(R.id.home_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.mine_line)
    View mMineLine;

    @BindView(R.id.mine_name)
    TextView mMineName;
    @BindView(R.id.mine_sign)
    TextView mMineSign;
    @BindView(R.id.mine_menu_myChild)
    IconTextButton mMenuMyChild;
    @BindView(R.id.mine_menu_member_manage)
    IconTextButton mMenuMemberManage;
    @BindView(R.id.mine_menu_checkIn)
    CompositeButtonView mMenuCheckIn;
    @BindView(R.id.mine_menu_bind_card)
    CompositeButtonView mMenuBindCard;
    @BindView(R.id.mine_menu_userInfo)
    IconTextButton mMenuUserInfo;
    @BindView(R.id.mine_menu_userSpace)
    IconTextButton mMenuUserSpace;
    @BindView(R.id.mLv_DataList)
    RecyclerView mRecyclerView;

    @BindView(R.id.mine_refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.tv_user_grade_icon)
    IconGradientTextView mTvUserGradeIcon;
    @BindView(R.id.tv_user_grade)
    TextView mTvUserGrade;
    @BindView(R.id.tv_user_school)
    TextView mTvUserSchool;

    /**
     * Created in init before setGroupInfo runs, because setGroupInfo calls into it.
     */
    private MinePresenterImpl mPresenter;
    /**
     * Class cached in RuntimeConfig at init time; null when no class has been selected yet.
     */
    private Group lastGroup;
    /**
     * Every class the user belongs to, replaced wholesale by setGroupList and shown by the
     * class-switch dialog.
     */
    private List<Group> mGroupsList;

    @BindView(R.id.mine_menu_layout)
    LinearLayout mMineMenuLayout;
    @BindView(R.id.btn_class_switch)
    LinearLayout mBtnClassSwitch;

    private MineMenuAdapter mAdapter;
    /**
     * Read once in init; updateUI re-reads this same object's fields on every resume.
     */
    private LoginUser loginUser;

    /**
     * Written by the app bar offset listener and only printed in its debug log.
     */
    private CollapsingToolbarLayoutState state;

    /**
     * Children returned by the presenter; its size picks the branch taken by the my-child button.
     */
    private List<NewChildInfo> mNewChildInfoList;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_mine;
    }

    /**
     * Casts the host activity to ActivityBase, so the fragment throws ClassCastException if hosted
     * by any other activity.
     */
    public void initToolBar(Toolbar toolbar, boolean homeAsUpEnable, String title) {
        toolbar.setTitle(title);
        ((ActivityBase)getActivity()).setSupportActionBar(toolbar);
        ((ActivityBase)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUpEnable);
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        //toolbar
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above the spacer view is sized to the exact status bar height so the
            // content below sits under it.
            LinearLayout.LayoutParams statusBarLayoutLayoutParams = (LinearLayout.LayoutParams) mStatusBarLayout.getLayoutParams();
            statusBarLayoutLayoutParams.height = ScreenUtil.getStatusBarHeight(getActivity());
            mStatusBarLayout.setLayoutParams(statusBarLayoutLayoutParams);
        }
        initToolBar(mToolbar, false,  "");
        setAppbar();

        // Both lists are allocated before any presenter request so the view callbacks can clear
        // and refill them in place.
        mGroupsList = new ArrayList<Group>();
        mNewChildInfoList = new ArrayList<>();

        loginUser = AppService.getInstance().getCurrentUser();
        mPresenter = new MinePresenterImpl(this);

        setGroupInfo();

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(getActivity()));
        mRefreshLayout.setPrimaryColorsId(R.color.blue);

        mAdapter = new MineMenuAdapter(getActivity());

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);


        // The same two requests are repeated by onRefresh; child info is always requested with
        // argument 1.
        mPresenter.getMenuListAsync();
        mPresenter.getChildInfoListAsync(1);
    }

    /**
     * Maps the app bar offset to a layout state: an offset of 0 means fully expanded, and an
     * absolute offset at or beyond the total scroll range means fully collapsed.
     */
    private void setAppbar(){
        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d(TAG, "onOffsetChanged: offset:"+verticalOffset+",state:"+state);
                // The compact title row is hidden whenever the big header is at least partly
                // visible. With a scroll range of 300, offset -150 is intermediate and keeps it
                // hidden, while -300 is collapsed and shows it.
                if (verticalOffset == 0) {
                    mLayoutTitle.setVisibility(View.GONE);
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    mLayoutTitle.setVisibility(View.VISIBLE);
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                    }
                } else {
                    mLayoutTitle.setVisibility(View.GONE);
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
    }

    /**
     * Picks between two presenter paths: with no cached class it calls getGroupsList(true);
     * otherwise it shows the cached class name and school at once and calls getGroupsList(false).
     */
    private void setGroupInfo(){
        lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (lastGroup == null) {
            UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
            mPresenter.getGroupsList(true);
        } else {
            mTvUserGrade.setText(lastGroup.nickName);
            mTvUserSchool.setText(lastGroup.school);
            mPresenter.getGroupsList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile views are refreshed on every resume, not only at creation, so edits made on
        // other screens appear when the user returns.
        updateUI();
    }

    private void updateUI(){
        if (loginUser != null) {
            // Empty names or signatures leave the current text in place rather than blanking the
            // views.
            if (!TextUtils.isEmpty(loginUser.userName)) {
                mMineName.setText(loginUser.userName);
                mTitleName.setText(loginUser.userName);
            }
            if (!TextUtils.isEmpty(loginUser.signature)) {
                mMineSign.setText(loginUser.signature);
                mTitleSign.setText(loginUser.signature);
            }
            //设置用户头像
            if (loginUser.icon != null) {
                // The circular avatar loads the middle-size image URL and falls back to the
                // default avatar if loading fails.
                Glide.with(Utils.getContext())
                        .load(AttachHelper.getMiddleUrl(loginUser.icon))
                        .dontAnimate()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAvatar);

                // The header background loads the raw image, blurs it with radius 5 and
                // centre-crops it to fill the header.
                Glide.with(Utils.getContext())
                        .load(AttachHelper.getRawUrl(loginUser.icon))
                        .dontAnimate()
                        .placeholder(R.mipmap.ad1)
                        .error(R.mipmap.ad1)
                        .bitmapTransform(new BlurTransformation(getActivity(), 5), new CenterCrop(getActivity()))
                        .into(mAvatarBg);
            }

            // Parent builds show the my-child shortcut; every other build shows class member
            // management instead.
            if(ProjectVersion.isParent()){
                mMenuMyChild.setVisibility(View.VISIBLE);
                mMenuMemberManage.setVisibility(View.GONE);
            }else{
                mMenuMyChild.setVisibility(View.GONE);
                mMenuMemberManage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads only the menu and the child list; groups are loaded once,
        // through setGroupInfo.
        mPresenter.getMenuListAsync();
        mPresenter.getChildInfoListAsync(1);
    }

    @Override
    public void getDataFailed(String text) {
        ToastyUtil.showError(text);
    }

    @Override
    public void hideSwipeLoading() {
        // finishRefresh with 1000 lets the refresh header keep showing for one more second before
        // it closes.
        mRefreshLayout.finishRefresh(1000);
    }

    @Override
    public void setMenuData(List<MeMenuGroup.MenuItem> menuItemList) {
        // The menu section is made visible again here because setNoMenuData may have hidden it
        // after an earlier empty result.
        mMineMenuLayout.setVisibility(View.VISIBLE);
        mAdapter.setData(menuItemList);
    }

    @Override
    public void setChildInfoList(List<NewChildInfo> childInfoList) {
        // The list is cleared and refilled rather than replaced, so the click handler always reads
        // the newest result; a null argument would throw at addAll.
        mNewChildInfoList.clear();
        mNewChildInfoList.addAll(childInfoList);
    }

    @Override
    public void setNoMenuData() {
        mMineMenuLayout.setVisibility(View.GONE);
    }

    @Override
    public void setGroupList(List<Group> groupsList) {
        // Same clear-then-add pattern, so an open class-switch dialog's adapter keeps pointing at
        // this list.
        mGroupsList.clear();
        mGroupsList.addAll(groupsList);
    }

    @Override
    public void updateClassUI(Group group) {
        mTvUserGrade.setText(group.nickName);
        mTvUserSchool.setText(group.school);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            // The presenter is unsubscribed once the views are destroyed, because its callbacks
            // write into the bound views.
            mPresenter.unSubscribe();
        }
    }

    /**
     * Three app bar states matching the three branches of the offset listener.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED, COLLAPSED, INTERNEDIATE
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @OnClick({R.id.btn_class_switch, R.id.mine_menu_bind_card, R.id.mine_menu_member_manage,
            R.id.mine_menu_myChild, R.id.mine_menu_checkIn, R.id.mine_menu_userSpace,
            R.id.mine_menu_userInfo, R.id.mine_title_setting, R.id.mine_avatar})
    public void onViewClicked(View view) {
        // A single handler serves every bound button; the class-switch, member-manage, my-child
        // and check-in cases run their own checks before leaving the screen or showing a message.
        switch (view.getId()) {
            case R.id.btn_class_switch://切换班级
                // An empty class list shows a warning toast instead of an empty dialog.
                if (mGroupsList.size() != 0) {
                    //显示全部班级
                    final ListDialog listDialog = new ListDialog(getActivity());
                    LogUtils.i("UserFragment", ScreenUtil.getScreenWidth(getActivity()) / 2);
                    // The dialog is 80% of the screen width and as tall as its content; on a 1080
                    // px wide screen that is 864 px.
                    listDialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth(getActivity()) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                    listDialog.setTitle("我的全部班级");
                    listDialog.setContentListAdapter(new BaseListAdapter<Group>(getActivity(), mGroupsList, R.layout.layout_item_school_list) {
                        @Override
                        public void convert(BaseListViewHolder holder, Group group, int position) {
                            holder.setText(R.id.textView1, group.nickName);
                            holder.setText(R.id.textView2, group.school);
                        }
                    });
                    listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The chosen class is handed to the presenter, then a local broadcast
                            // with this action tells other listeners the class changed before the
                            // dialog closes.
                            Group group = (Group) parent.getAdapter().getItem(position);
                            mPresenter.saveGroup(group);

                            Intent localIntent = new Intent("com.welnoto.ischool.action.switch_class_succeed");
                            BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(localIntent);
                            listDialog.dismiss();
                        }
                    });
                    listDialog.show();
                } else {
                    Toasty.warning(getActivity(), ResourceHelper.getString(R.string.prompt_1), Toast.LENGTH_SHORT, true).show();
                }
                break;
            case R.id.mine_menu_bind_card:
                IntentUtil.newIntent(getActivity(), IschoolSettingActivity.class);
                break;
            case R.id.mine_menu_member_manage://班级成员管理
                // Reads the class selected at click time rather than lastGroup, so a switch made
                // through the dialog is taken into account.
                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                // only the head teacher (memberType 1) may manage members
                if (group != null && group.memberType == 1) {
                    IntentUtil.newIntent(getActivity(), MemberManageActivity.class);
                } else {
                    ToastyUtil.showError("您不是当前班级的班主任，请选择班级后重试！");
                }
                break;
            case R.id.mine_menu_myChild://我的孩子
                // No children shows an info toast, exactly one opens that child's detail screen by
                // uid, and two or more open the child list.
                if(mNewChildInfoList.size()==0){
                    ToastyUtil.showInfo("当前用户没有孩子信息！");
                }else if(mNewChildInfoList.size()==1){
                    MyChildInfoActivity.start(getActivity(),mNewChildInfoList.get(0).uid);
                }else{
                    IntentUtil.newIntent(getActivity(), MyChildListActivity.class);
                }
                break;
            case R.id.mine_menu_checkIn://考勤管理
                // Attendance management needs a selected class; with none, an error toast asks the
                // user to join one first.
                if(RuntimeConfig.getInstance().getLastSelectedGroup()==null){
                    ToastyUtil.showError("没有班级，请先加入！");
                }else{
                    IntentUtil.newIntent(getActivity(), AttendanceManageActivity.class);
                }

                break;
            case R.id.mine_menu_userSpace://成长空间
                IntentUtil.newIntent(getActivity(), MyHomePageActivity.class);
                break;
            case R.id.mine_menu_userInfo://个人信息
                IntentUtil.newIntent(getActivity(), UserInfoActivity.class);
                break;
            case R.id.mine_title_setting://设置
                IntentUtil.newIntent(getActivity(), SettingActivity.class);
                break;

        }
    }

}

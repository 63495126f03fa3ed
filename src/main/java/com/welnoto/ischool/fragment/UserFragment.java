/*
 * Builds the "Me" screen: the signed-in user's name, signature, level, round avatar and blurred
 * header, the current class and school, and buttons that open other screens. init reads the
 * current user and resolves the selected class, first from RuntimeConfig and otherwise from the
 * group list in the local database or on the server. onResume redraws the profile and, for the
 * ISCHOOL and ZYSCHOOL versions, fetches the menu and child lists again. The selected class is
 * kept in RuntimeConfig in memory and persisted in UserConfig. Picking a class in the dialog
 * writes both stores and sends a local broadcast, while automatic selection in setGroup also posts
 * EventBus events.
 */
package com.welnoto.ischool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.IschoolSettingActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.adapter.MeMenuAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.event.CircleEvent;
import com.welnoto.ischool.event.SendCircleEvent;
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
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconGradientTextView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.NoScrollingListView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;

public class UserFragment extends FragmentBase  {


    private static String TAG = "UserFragment";
    @BindView(R.id.iv_user_avatar)
    ImageView ivUserAvatar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_level)
    TextView tvUserLevel;
    @BindView(R.id.tv_user_sign)
    TextView tvUserSign;
    @BindView(R.id.tv_user_school)
    TextView tvUserSchool;
    @BindView(R.id.tv_user_grade)
    TextView tvUserGrade;
    @BindView(R.id.tv_user_grade_icon)
    IconGradientTextView tvUserGradeIcon;
    @BindView(R.id.tv_user_setting)
    IconTextView tvUserSetting;
    @BindView(R.id.imageView_bg)
    ImageView imageViewBg;
    @BindView(R.id.tv_user_integral)
    TextView tvUserIntegral;
    @BindView(R.id.btn_check_in)
    CompositeButtonView btnCheckIn;
    @BindView(R.id.layout_check_in)
    LinearLayout layoutCheckIn;
    @BindView(R.id.btn_bind_card)
    CompositeButtonView btnBindCard;
    @BindView(R.id.layout_bind_card)
    LinearLayout layoutBindCard;
    @BindView(R.id.layout_user_child)
    LinearLayout layoutUserChild;
    @BindView(R.id.btn_user_child)
    CompositeButtonView btnUserChild;
    @BindView(R.id.btn_class_switch)
    LinearLayout btnClassSwitch;
    @BindView(R.id.btn_user_info)
    CompositeButtonView btnUserInfo;
    @BindView(R.id.btn_user_space)
    CompositeButtonView btnUserSpace;
    @BindView(R.id.btn_member_manage)
    CompositeButtonView btnMemberManage;
    /**
     * Divider above the menu list; it is hidden and shown together with the list in the menu
     * callback.
     */
    @BindView(R.id.mine_line)
    View line;
    /**
     * This list does not scroll by itself, so the menu callback sets its height to the sum of its
     * rows.
     */
    @BindView(R.id.mLv_DataList)
    NoScrollingListView mLvMenu;
    private MeMenuAdapter mMenuAdapter;

    /**
     * Read once in init and not reloaded in onResume, so UpdateUI always draws this snapshot of
     * the user.
     */
    private LoginUser loginUser;

    /**
     * Children of the current user. Only a non-empty server reply replaces its contents, and the
     * child button's action depends on its size.
     */
    private List<NewChildInfo> mNewChildInfoList;

    /**
     * Classes offered by the switch dialog, filled from the local database or the server. While it
     * is empty, the dialog is not opened.
     */
    private List<Group> groupsList = new ArrayList<>();
    /**
     * Set only in setGroupInfo, to decide whether a class must still be chosen and stored.
     */
    private Group lastGroup;
    /**
     * Handle of the latest menu request only. Each call overwrites it, and onDestroy cancels it.
     */
    private IAsyncResult iAsyncResult;

    public UserFragment() {
    }

    /**
     * A new fragment is created on every call, so each host gets its own fragment object.
     */
    public static UserFragment newInstance(){
        return new UserFragment();
    }


    /**
     * 获取“我的”菜单列表和孩子列表
     */
    private void getMeMenuGroupList(){
        //获取“我的”菜单列表
        iAsyncResult = AppService.getInstance().getMeMenuGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<MeMenuGroup>>>() {
            @Override
            public void onComplete(ApiDataResult<List<MeMenuGroup>> result) {

                // An empty or missing reply hides both the list and the divider. A reply with data
                // but a non-zero resultCode passes neither test, so visibility stays as it was.
                if (result==null||result.data==null ||result.data.size()==0){
                    mLvMenu.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }

                // Only the first MeMenuGroup is shown. Every link of this chain is checked before
                // it is read.
                if (result != null && result.resultCode == 0 && result.data!=null && result.data.size()>0 && result.data.get(0)!=null && result.data.get(0).list!=null && mLvMenu!=null){
                    line.setVisibility(View.VISIBLE);
                    mMenuAdapter=new MeMenuAdapter(getActivity(),result.data.get(0).list);
                    // An empty first group still shows the divider but hides the list.
                    if (result.data.get(0).list.size()>0){
                        mLvMenu.setVisibility(View.VISIBLE);
                    }else {
                        mLvMenu.setVisibility(View.GONE);
                    }

                    // 列表不滚动，按全部条目高度设置列表高度
                    int totalHeight = 0;
                    // Each row is built and measured with a zero spec, which is the UNSPECIFIED
                    // mode, so it reports its natural height. For example, three rows of 48 px
                    // with a 1 px divider give 144 + 2 × 1 = 146 px.
                    for (int i = 0, len = mMenuAdapter.getCount(); i < len; i++) {
                        View listItem = mMenuAdapter.getView(i, null, mLvMenu);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = mLvMenu.getLayoutParams();
                    // Dividers sit only between rows, so there is one fewer than the item count.
                    params.height = totalHeight + (mLvMenu.getDividerHeight() * (mMenuAdapter.getCount() - 1));
                    mLvMenu.setLayoutParams(params);

                    // The adapter is attached after the height is fixed, so the first layout
                    // already uses the full height.
                    mLvMenu.setAdapter(mMenuAdapter);
                    mMenuAdapter.notifyDataSetChanged();
                }
            }
        });

        //获取孩子列表
        AppService.getInstance().newGetChildInfoListAsync(1, new AsyncCallbackWrapper<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> result) {
                // An empty or failed reply keeps the earlier children instead of clearing them.
                if (result != null && result.data != null && result.data.size() > 0) {
                    mNewChildInfoList.clear();
                    mNewChildInfoList.addAll(result.data);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated here from getContentViewLayoutID. The member-management section is
        // not a bound field, so it is looked up by id and hidden for the parent version.
        View fragmentView = LayoutInflater.from(getActivity()).inflate(getContentViewLayoutID(), container, false);
        LinearLayout linearLayout = (LinearLayout) fragmentView.findViewById(R.id.layout_member_manage);
        if (ProjectVersion.isParent()){
            linearLayout.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    @Override
    protected int getContentViewLayoutID() {
        // Layout that supplies every @BindView id above.
        return R.layout.fragment_me;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created here so the child callback and the child button always have a list to work on.
        mNewChildInfoList=new ArrayList<>();
        loginUser = AppService.getInstance().getCurrentUser();
        // Resolving the class here, not in onResume, means it happens once per fragment creation.
        setGroupInfo();
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void onFirstUserVisible() {
    }


    @Override
    protected void onFirstUserInVisible() {

    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the menu and child requests are sent again each time the screen
        // comes back.
        UpdateUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the menu request is cancelled. The other callbacks in this class have no handle
        // kept here.
        if (iAsyncResult!=null){
            iAsyncResult.cancel();
        }
    }

    //刷新界面
    private void UpdateUI(){

        // Name and signature are only overwritten when non-empty, so the layout's default text
        // stays otherwise.
        if (loginUser!=null){
            if (!TextUtils.isEmpty(loginUser.userName)){
                tvUserName.setText(loginUser.userName);
            }
            if (!TextUtils.isEmpty(loginUser.signature)){
                tvUserSign.setText(loginUser.signature);
            }
            // The level is turned into a String first, because TextView.setText with an int would
            // treat it as a string resource id.
            tvUserLevel.setText("" + loginUser.vipLevel);
            if (loginUser.icon != null){

                // The avatar uses the middle-size URL, cropped to a circle, with default_avatar
                // shown while loading and on failure.
                Glide.with(getActivity()).load(AttachHelper.getMiddleUrl(loginUser.icon))
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .bitmapTransform(new CropCircleTransformation(getActivity()))
                        .crossFade(500)
                        .into(ivUserAvatar);

                // The same icon at its raw URL is blurred with radius 5 and center-cropped to fill
                // the header background.
                Glide.with(getActivity())
                        .load(AttachHelper.getRawUrl(loginUser.icon))
                        .placeholder(R.mipmap.ad1)
                        .error(R.mipmap.ad1)
                        .bitmapTransform(
                                new BlurTransformation(getActivity(), 5),
                                new CenterCrop(getActivity()))
                        .into(imageViewBg);
            }

        }
        // The child section appears only in the parent version.
        if (ProjectVersion.isParent()){
            layoutUserChild.setVisibility(View.VISIBLE);
        }else {
            layoutUserChild.setVisibility(View.GONE);
        }

        // Check-in, card binding and the server menu belong only to these two versions. Other
        // versions never fetch the menu or the child list.
        if (ProjectVersion.isISCHOOL() || ProjectVersion.isZYSCHOOL()){
            layoutCheckIn.setVisibility(View.VISIBLE);
            layoutBindCard.setVisibility(View.VISIBLE);

            getMeMenuGroupList();
        }else {
            layoutCheckIn.setVisibility(View.GONE);
            layoutBindCard.setVisibility(View.GONE);
        }
    }
    /**
     * 设置班级信息
     */
    private void setGroupInfo(){

        // An in-memory selection means a class is already chosen, so it is shown at once.
        lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (lastGroup == null){
            UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
            // With nothing in memory, the loaded list is passed to setGroup to choose and store a
            // class.
            getGroupsList(true);
        }else{
            tvUserGrade.setText(lastGroup.nickName);
            tvUserSchool.setText(lastGroup.fullName);
            // With a class already shown, the list is loaded only to fill the switch dialog.
            getGroupsList(false);
        }
    }

    @OnClick({R.id.btn_check_in, R.id.btn_bind_card, R.id.btn_user_child,
            R.id.btn_class_switch, R.id.btn_user_info, R.id.btn_user_space,
            R.id.tv_user_setting, R.id.btn_member_manage})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_check_in:
                // Check-in needs a selected class. Without one, an error toast is shown instead.
                if (RuntimeConfig.getInstance().getLastSelectedGroup()==null){
                    ToastyUtil.showError("没有班级，请先加入！");
                }else{
                    IntentUtil.newIntent(getActivity(),AttendanceManageActivity.class);
                }
                break;
            case R.id.btn_bind_card:
                IntentUtil.newIntent(getActivity(),IschoolSettingActivity.class);
                break;
            case R.id.btn_user_info:
                IntentUtil.newIntent(getActivity(), UserInfoActivity.class);
                break;
            case R.id.btn_user_space:
                IntentUtil.newIntent(getActivity(), MyHomePageActivity.class);
                break;
            case R.id.tv_user_setting:
                IntentUtil.newIntent(getActivity(),SettingActivity.class);
                break;
            case R.id.btn_class_switch:

                // The dialog is not opened when no classes have been loaded.
                if (groupsList.size() == 0){
                    Toasty.warning(getActivity(), ResourceHelper.getString(R.string.prompt_1),Toast.LENGTH_SHORT,true).show();
                    return;
                }
                final ListDialog listDialog = new ListDialog(getActivity());
                LogUtils.i(TAG,ScreenUtil.getScreenWidth(getActivity()) / 2);
                // Dialog width is 80% of the screen, for example 1080 px × 0.8 = 864 px. The log
                // line above records half the width.
                listDialog.getWindow().setLayout((int)(ScreenUtil.getScreenWidth(getActivity()) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                listDialog.setTitle("我的全部班级");
                // Each row shows the class nickname over its full name.
                BaseListAdapter listAdapter = new BaseListAdapter<Group>(getActivity(),groupsList, R.layout.layout_item_school_list) {
                    @Override
                    public void convert(BaseListViewHolder holder, Group group,int position) {
                        holder.setText(R.id.textView1,group.nickName);
                        holder.setText(R.id.textView2,group.fullName);
                    }
                };

                listDialog.setContentListAdapter(listAdapter);
                listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped class is persisted by saveGroup, and the other parts of the
                        // app are told by a local broadcast. Unlike setGroup, this path posts no
                        // EventBus events.
                        Group group = (Group) parent.getAdapter().getItem(position);
                        saveGroup(group);
                        Intent intent = new Intent("com.welnoto.ischool.action.switch_class_succeed");
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
                break;
            case R.id.btn_user_child:
                // No children shows an info toast, and exactly one child opens its info screen by
                // uid. Two or more open the list screen.
                if (mNewChildInfoList.size()==0){
                    ToastyUtil.showInfo("当前用户没有孩子信息！");
                }
                else if (mNewChildInfoList.size() == 1){
                    MyChildInfoActivity.start(getActivity(),mNewChildInfoList.get(0).uid);
                }else {
                    IntentUtil.newIntent(getActivity(),MyChildListActivity.class);
                }
                break;
            case  R.id.btn_member_manage:
                Group group2 = RuntimeConfig.getInstance().getLastSelectedGroup();
                // Only a memberType of 1 in the selected class opens member management. Otherwise,
                // or with no class selected, an error toast is shown.
                if (group2!=null&&group2.memberType==1){
                    IntentUtil.newIntent(getActivity(), MemberManageActivity.class);
                }else {
                    ToastyUtil.showError("您不是当前班级的班主任，请选择班级后重试！");
                }
                break;
        }
    }

    /**
     * 获取群组列表
     */
    private void getGroupsList(final boolean isSave){
        // When there is no per-user database, the list comes straight from the server.
        UserDbService schoolDb = UserDbService.getCurrentUserInstance();
        if (schoolDb != null){
            schoolDb.getGroupListAsync(new IAsyncCallback<List<Group>>(){

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // 本地读取失败时从服务端获取
                    getGroupListAsync();
                }

                @Override
                public void onComplete(List<Group> result) {
                    // An empty local result changes nothing and does not fall back to the server.
                    if (result != null && result.size() != 0){
                        groupsList.clear();
                        groupsList.addAll(result);
                        LogUtils.a(TAG, "GroupsList:"+result.toString());
                        // The class is chosen only when the caller asked for it, which
                        // setGroupInfo does when no class is in memory.
                        if (isSave){
                            setGroup(result);
                        }
                    }
                }

            });
        }else{
            getGroupListAsync();
        }

    }

    /**
     * 异步获取班级
     */
    private void getGroupListAsync(){
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                super.onComplete(result);
                if (result != null && result.data != null && result.data.size() != 0) {
                    groupsList.clear();
                    groupsList.addAll(result.data);
                    // The server path always calls setGroup, whatever isSave was. setGroup keeps
                    // the stored class if it is in the new list, and otherwise picks the first.
                    setGroup(groupsList);
                }
            }

            // Server errors are ignored, so groupsList keeps its earlier contents.
            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * 保存当前班级
     */
    private void saveGroup(Group group){
        // The class is stored in UserConfig and RuntimeConfig only when it has a non-zero gid. The
        // labels below are updated either way.
        if (group != null && group.gid != 0){
            UserConfig.getCurrentUserInstance();
            UserConfig.getCurrentUserInstance().setLastSelectedGroupId(group.gid);
            UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(group.schoolid);
            UserConfig.getCurrentUserInstance().save();
            LogUtils.a(TAG, "设置班级"+group);
            RuntimeConfig.getInstance().setLastSelectedGroup(group);
            LogUtils.a(TAG, RuntimeConfig.getInstance().getLastSelectedGroup());
        }
        tvUserGrade.setText(group.nickName);
        tvUserSchool.setText(group.fullName);
    }

    /**
     * 设置班级
     */
    private void setGroup(List<Group> groups){
        // The stored class id picks the class. If several match, the last one wins, and if none
        // match, the first is used. For example, a stored id of 12 with gids [5, 12, 30] picks 12,
        // while a stored id of 99 picks 5.
        Group group = null;
        UserConfig userConfig = UserConfig.getCurrentUserInstance();
        LogUtils.a(TAG, userConfig.toString());
        if (groups != null && groups.size()>0){
            if (userConfig != null){
                //判断班级id
                for (Group group2 : groups) {
                    if (group2.gid == userConfig.getLastSelectedGroupId()){
                        group = group2;
                    }
                }
                if (group == null){
                    group = groups.get(0);
                }
            }else{
                group = groups.get(0);
            }

            if (group != null){
                // The choice is written back to UserConfig with its school id and saved, so the
                // next start finds the same class.
                if (UserConfig.getCurrentUserInstance()!=null){
                    UserConfig.getCurrentUserInstance().setLastSelectedGroupId(group.gid);
                    UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(group.schoolid);
                    UserConfig.getCurrentUserInstance().save();
                }
                LogUtils.a(TAG, "设置班级"+group);
                RuntimeConfig.getInstance().setLastSelectedGroup(group);
                // This runs from an async callback, so the labels are updated only while the views
                // are bound.
                if (tvUserGrade != null && tvUserSchool != null){
                    tvUserGrade.setText(group.nickName);
                    tvUserSchool.setText(group.fullName);
                }
                // Tells EventBus subscribers of the class change with two events, the first
                // carrying -1.
                EventBus.getDefault().post(new SendCircleEvent(-1));
                EventBus.getDefault().post(new CircleEvent());
                LogUtils.a(TAG, RuntimeConfig.getInstance().getLastSelectedGroup());
            }
        }
    }
}

/*
 * Runs the home screen: a side drawer with the user's profile and shortcuts, a title for switching
 * classes, a menu list, a horizontal strip of recent chats and an ad banner. HomePresenter is
 * created in beforeInit, which init relies on, and the presenter's results come back through the
 * HomeContract.View methods (setMenuData, setNewMessage, setGroupList and so on). Choosing a class
 * or a pull-to-refresh calls onRefresh, which reloads menus for mGroupId and the recent messages.
 * setMenuData then asks for unread uids, and the menus reach the adapter with their red dots in
 * setUnreadMessageUids. Avatar changes go from camera or album through cropping in
 * onActivityResult to an upload by the presenter. onDestroy unsubscribes the presenter and removes
 * both broadcast receivers.
 */
package com.welnoto.ischool.mvp.module.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.receiver.MIPushReceiver;
import com.welnoto.ischool.util.AndroidWorkaround;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.HomeItemTitleView;
import com.welnoto.ischool.view.HomeNavMenuView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.SelectDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends ActivityBase implements OnRefreshListener, HomeContract.View {

    private static final String TAG = "HomeActivity";
    /**
     * Bundle key under which onSaveInstanceState stores the group list and init reads it back.
     */
    private static final String SAVE_STATE_GROUPS = "groups";
    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
     * matches on them to continue with the album or the camera.
     */
    private static final int PERMISSION_REQUEST_1 = 1;
    private static final int PERMISSION_REQUEST_2 = 2;
    /**
     * Banner height as a fraction of screen width, so a 1080 px wide screen gets a 432 px tall
     * banner.
     */
    private static final double BANNER_RATIO = 0.4;
    /**
     * Request code for UserInfoActivity; when that screen returns, onActivityResult reloads the
     * drawer and toolbar profile.
     */
    public static final int REQUEST_USER_INFO = 123;

    /**
     * Opened by tapping the toolbar avatar; most drawer actions in onViewClicked close it again.
     */
    @BindView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.nav_iv_avatar)
    CircleImageView mNavIvAvatar;
    @BindView(R.id.nav_tv_name)
    TextView mNavTvName;
    @BindView(R.id.nav_tv_sign)
    TextView mNavTvSign;
    @BindView(R.id.nav_menu_my_child)
    HomeNavMenuView mMenuMyChild;
    @BindView(R.id.nav_menu_member_manage)
    HomeNavMenuView mMenuMemberManage;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_iconText)
    IconTextView mTvIcon;
    @BindView(R.id.iv_avatar)
    CircleImageView mIvAvatar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.nav_iv_avatar_bg)
    AppCompatImageView mNavIvAvatarBg;
    @BindView(R.id.nav_btn_scanner)
    LinearLayout mLayoutScanner;
    @BindView(R.id.navigationView)
    RelativeLayout mNavLayout;
    @BindView(R.id.recyclerView_msg)
    RecyclerView mRecyclerViewMsg;
    @BindView(R.id.msg_title)
    HomeItemTitleView mMsgTitle;
    @BindView(R.id.titleView)
    RelativeLayout mTitleView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.banner)
    Banner mBanner;
    @BindView(R.id.line)
    View mLineView;
    @BindView(R.id.bottom_bar)
    TextView mBottomText;
    @BindView(R.id.statusbar)
    LinearLayout mLayoutStatusBar;
    @BindView(R.id.tv_msg_empty)
    TextView mTvMsgEmpty;

    /**
     * Menu list adapter; it receives data only in setUnreadMessageUids (menus with red-dot flags)
     * and setNoMenu (null).
     */
    private HomeCategoryAdapter mAdapter;
    /**
     * Current user as read by setUserInfo; setUserAvatarSuccess writes the new icon url into it,
     * so it must be non-null by then.
     */
    private LoginUser loginUser;

    /**
     * Created in init with this activity; used only for the camera permission in takePicture.
     */
    protected RxPermissions rxPermissions;
    /**
     * Camera output uri saved when the camera is launched; the camera result case in
     * onActivityResult crops it.
     */
    private Uri tempuri;
    /**
     * Crop output uri saved when cropping starts; the crop result case reads the image path from
     * it.
     */
    private Uri zoomuri;

    // 群组列表
    private List<Group> groups = new ArrayList<>();
    // 当前班级id
    private long mGroupId = 0;

    /**
     * Backing list shared with mMsgAdapter; setNewMessage refills it in place so the adapter keeps
     * the same list object.
     */
    private List<RecentContact> mMsgList = new ArrayList<>();
    private BaseRecyclerAdapter<RecentContact> mMsgAdapter;
    /**
     * Children of the logged-in parent; the "my child" drawer entry picks its action from this
     * list's size.
     */
    private List<NewChildInfo> mNewChildInfoList;
    //消息接收广播
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.getNewMessage();
            mPresenter.getUnreadMessageUids();
        }
    };
    /**
     * Finishes this activity when LOGOUT_ACTION is broadcast; set up in registerLogoutReceiver and
     * removed in onDestroy.
     */
    private LogoutReceiver mLogoutReceiver;

    /**
     * Classes offered by the switch-class dialog; filled only by setGroupList and refilled in
     * place.
     */
    private List<Group> mGroupsList;
    /**
     * Set to null in onDestroy after unsubscribing.
     */
    private HomePresenter mPresenter;
    /**
     * Action that registerLogoutReceiver listens for, through the activity's own registerReceiver
     * rather than the local broadcast manager used for messages.
     */
    public static final String LOGOUT_ACTION = "com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION";

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Copied into an ArrayList because putSerializable needs a Serializable type and the field
        // is declared as the List interface.
        savedInstanceState.putSerializable(SAVE_STATE_GROUPS, new ArrayList<>(groups));
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Both lists are created before the presenter subscribes so that its callbacks can clear
        // and fill them.
        mNewChildInfoList = new ArrayList<>();
        mGroupsList = new ArrayList<>();
        mPresenter = new HomePresenter(this);
        mPresenter.subscribe();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Only takePicture uses this instance.
        rxPermissions = new RxPermissions(this);

        // The layout draws under a translucent status bar (translucentStatusBar returns true), so
        // from Lollipop on the placeholder view is given the status bar's height to push content
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mLayoutStatusBar.getLayoutParams();
            ll.height = ScreenUtil.getStatusBarHeight(HomeActivity.this);
            mLayoutStatusBar.setLayoutParams(ll);
        }

        // Starts the push connection that later delivers messages and carries ReadMessage receipts
        // sent from the message strip.
        NettyPushService.start(HomeActivity.this);
        if (!RuntimeConfig.getInstance().getMainInited()) {
            RuntimeConfig.getInstance().setMainInited(true);
        }
        // Restores the group list saved by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            groups = (List<Group>) savedInstanceState.getSerializable(SAVE_STATE_GROUPS);
        }
        if (AndroidWorkaround.checkDeviceHasNavigationBar(HomeActivity.this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
        }
        // The scanner shortcut is hidden in this project variant.
        if (ProjectVersion.isCMHSCHOOL()) {
            mLayoutScanner.setVisibility(View.GONE);
        }
        updateNavWidth();
        checkVersionFunc();
        // The listener is set before setGroupInfo, which may call autoRefresh; without it the
        // automatic refresh would never reach onRefresh.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        mAdapter = new HomeCategoryAdapter(this);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Draws a 10 dp divider between menu rows.
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, ScreenUtil.dip2px(this, 10f), ResourceHelper.getColor(R.color.divider_color)));
        mRecyclerView.setAdapter(mAdapter);
        mBanner.setImageLoader(new BannerGlideImageLoader());
        ViewGroup.LayoutParams ll = mBanner.getLayoutParams();
        // Width times BANNER_RATIO, truncated to whole pixels.
        ll.height = (int) (ScreenUtil.getScreenWidth(HomeActivity.this) * BANNER_RATIO);
        mBanner.setLayoutParams(ll);

        // Loads the class title and menus first, then the profile, the message strip and the
        // receivers.
        setGroupInfo();
        setUserInfo();
        initNewMsgView();
        registerReceiver();
        registerLogoutReceiver();
        // Only the parent variant loads the child list that the "my child" drawer entry needs.
        if (ProjectVersion.isParent()) {
            mPresenter.getChildInfoListAsync(1);
        }

        // 华为推送
        if (OSUtil.isEmUi()) {
            // On EMUI devices the HMS agent is connected and asked for a push token; both results
            // are only logged. Other devices go through MIPushReceiver.setToken instead.
            HMSAgent.connect(HomeActivity.this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.i("HWPush", "HMS connect end: " + rst);
                }
            });
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    Log.i("HWPush", "Get token: end" + " " + rtnCode);
                }
            });
        } else {
            MIPushReceiver.setToken();
        }
    }

    /**
     * The listener only finishes this activity; no other cleanup happens here.
     */
    private void registerLogoutReceiver() {
        mLogoutReceiver = new LogoutReceiver();
        mLogoutReceiver.setLogoutListener(new LogoutReceiver.LogoutListener() {
            @Override
            public void logout() {
                finish();
            }
        });
        registerReceiver(mLogoutReceiver, new IntentFilter(LOGOUT_ACTION));
    }

    /**
     * Sets up the horizontal recent-chat strip: title icon, item binding, end-of-scroll navigation
     * and item clicks.
     */
    private void initNewMsgView() {
        mMsgTitle.setIconTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, RecentMessageActivity.class));
            }
        });
        mMsgAdapter = new BaseRecyclerAdapter<RecentContact>(this, mMsgList, R.layout.layout_item_new_message) {
            @Override
            public void convert(BaseRecyclerHolder holder, RecentContact item, int position, boolean isScrolling) {
                RecentContact msg = item;
                holder.setAvatarByUrl(R.id.headset, msg.icon);
                holder.setText(R.id.name, msg.contactName);
                // The badge shows the count and caps it at "99+": 7 shows "7", 150 shows "99+". A
                // count of 0 hides it with INVISIBLE, which keeps its layout space.
                if (msg.newMessageCount > 0) {
                    holder.setViewVisible(R.id.new_msg_count, View.VISIBLE);
                    holder.setText(R.id.new_msg_count, msg.newMessageCount > 99 ? ("99+") : ("" + msg.newMessageCount));
                } else {
                    holder.setViewVisible(R.id.new_msg_count, View.INVISIBLE);
                }
            }
        };
        mRecyclerViewMsg.setAdapter(mMsgAdapter);
        mRecyclerViewMsg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Scrolling to the right end of the strip opens the full recent-message list.
        mRecyclerViewMsg.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean canScrollRight = mRecyclerViewMsg.canScrollHorizontally(1);
                boolean canScrollLeft = mRecyclerViewMsg.canScrollHorizontally(-1);
                // If the items fit without scrolling either way, a drag or a tap is ignored here
                // and does not open the list.
                if (!canScrollRight && !canScrollLeft) {
                    return;
                }
                // Only once scrolling has stopped and nothing is left to the right does it
                // navigate, so a fling opens at most one screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!mRecyclerViewMsg.canScrollHorizontally(1)) {
                        startActivity(new Intent(HomeActivity.this, RecentMessageActivity.class));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mMsgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Contact type 1 opens ServiceListActivity with a User built from the contact. A
                // contactId that is not numeric throws NumberFormatException, which is caught, so
                // nothing opens, but the read receipt and count reset below still run. Every other
                // type opens ChatActivity with the id, the title and the type passed as a string.
                if (mMsgList.get(position).contactType == 1) {
                    try {
                        Intent intent = new Intent(HomeActivity.this, ServiceListActivity.class);
                        User user = new User();
                        user.userName = mMsgList.get(position).contactName;
                        user.uid = Long.parseLong(mMsgList.get(position).contactId);
                        user.icon = mMsgList.get(position).icon;
                        intent.putExtra("data", user);
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(HomeActivity.this, ChatActivity.class);
                    intent.putExtra("chatid", mMsgList.get(position).contactId);
                    intent.putExtra("chat_title", mMsgList.get(position).contactName);
                    intent.putExtra("chat_type", "" + mMsgList.get(position).contactType);
                    startActivity(intent);
                }
                // Looks up the ids of up to newMessageCount unread messages for this contact and
                // sends them in one ReadMessage over the push service; a null or empty result
                // sends nothing.
                UserDbService.getCurrentUserInstance().getUnreadIdsSimpleAsync(mMsgList.get(position).contactType, mMsgList.get(position).contactId, mMsgList.get(position).newMessageCount, new AsyncCallbackWrapper<List<Long>>() {
                    @Override
                    public void onComplete(List<Long> result) {
                        if (result != null && result.size() != 0) {
                            ReadMessage readMessage = new ReadMessage();
                            readMessage.id = new long[result.size()];
                            for (int i = 0; i < result.size(); i++) {
                                readMessage.id[i] = result.get(i);
                            }
                            NettyPushService.send(HomeActivity.this, readMessage);
                        }
                    }
                });
                // Resets the stored unread count to 0 without a callback. The visible badge is not
                // changed here; it updates when onResume reloads messages on return.
                UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(mMsgList.get(position).contactType, mMsgList.get(position).contactId, 0, null);
            }
        });
    }

    /**
     * A null current user leaves every view as it is. An empty name keeps the previous text, an
     * empty signature shows a fixed prompt, and a non-empty icon is loaded into all three avatar
     * views.
     */
    private void setUserInfo() {
        loginUser = AppService.getInstance().getCurrentUser();
        if (loginUser == null) return;
        if (!TextUtils.isEmpty(loginUser.userName)) {
            mNavTvName.setText(loginUser.userName);
        }
        if (!TextUtils.isEmpty(loginUser.signature)) {
            mNavTvSign.setText(loginUser.signature);
        } else {
            mNavTvSign.setText("说点什么吧...");
        }
        if (!TextUtils.isEmpty(loginUser.icon)) {
            GlideUtil.setAvatar(loginUser.icon, mIvAvatar);
            GlideUtil.setAvatar(loginUser.icon, mNavIvAvatar);
            GlideUtil.setAvatar(loginUser.icon, mNavIvAvatarBg);
        }
    }

    /**
     * The parent variant shows "my child" and hides member management; every other variant does
     * the opposite.
     */
    private void checkVersionFunc() {
        if (ProjectVersion.isParent()) {
            mMenuMyChild.setVisibility(View.VISIBLE);
            mMenuMemberManage.setVisibility(View.GONE);
        } else {
            mMenuMyChild.setVisibility(View.GONE);
            mMenuMemberManage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a previously selected class, the group list is fetched with true and the title is
     * left alone. With one, its title and gid are applied at once, autoRefresh loads its menus,
     * and the group list is fetched with false.
     */
    private void setGroupInfo() {
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null) {
            Log.e(TAG, "setGroupInfo: 开始获取组列表！");
            mPresenter.getGroupsList(true);
        } else {
            mTvTitle.setText(group.nickName);
            mGroupId = group.gid;
            mRefreshLayout.autoRefresh();
            mPresenter.getGroupsList(false);
        }
    }

    /**
     * 侧边栏宽度
     */
    private void updateNavWidth() {
        WindowManager windowManager = getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams layoutParams = mNavLayout.getLayoutParams();
        // Gives the drawer 8/15 of the display width, dividing first: 1080 gives 72 * 8 = 576, and
        // 1000 gives 66 * 8 = 528, not 533.
        layoutParams.width = (width / 15) * 8;
        mNavLayout.setLayoutParams(layoutParams);
    }

    @OnClick({R.id.nav_menu_my_child, R.id.nav_menu_personal_space, R.id.nav_menu_personal_info, R.id.nav_menu_member_manage,
            R.id.nav_btn_scanner, R.id.nav_btn_setting, R.id.iv_avatar, R.id.nav_iv_avatar, R.id.nav_iv_avatar_bg, R.id.layout_title})
    public void onViewClicked(View view) {
        // The cases that navigate away also close the drawer; the ones that only show a toast
        // leave it open.
        switch (view.getId()) {
            // 个人资料
            case R.id.nav_menu_personal_info:
                // Started for a result so that onActivityResult can reload the profile afterwards.
                IntentUtil.newIntentForResult(this, UserInfoActivity.class, REQUEST_USER_INFO);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            // 个人空间
            case R.id.nav_menu_personal_space:
                IntentUtil.newIntent(this, MyHomePageActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            //扫一扫
            case R.id.nav_btn_scanner:
                IntentUtil.newIntent(this, ScanQRCodeActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            //设置
            case R.id.nav_btn_setting:
                IntentUtil.newIntent(this, SettingActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            // Tapping the drawer's header background only closes the drawer.
            case R.id.nav_iv_avatar_bg:
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            // 我的孩子
            case R.id.nav_menu_my_child:
                // With no children it shows a toast; with one child it opens that child's info by
                // uid; with more it opens the child list.
                if (mNewChildInfoList.size() == 0) {
                    ToastyUtil.showInfo("当前用户没有孩子信息！");
                    break;
                } else if (mNewChildInfoList.size() == 1) {
                    MyChildInfoActivity.start(this, mNewChildInfoList.get(0).uid);
                    mDrawerLayout.closeDrawer(Gravity.START);
                    break;
                } else {
                    IntentUtil.newIntent(this, MyChildListActivity.class);
                    mDrawerLayout.closeDrawer(Gravity.START);
                    break;
                }

            // 成员管理
            case R.id.nav_menu_member_manage:
                // 判断是否是班主任权限
                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                // Only a member whose type is 1 in the last selected class can open member
                // management; without a selected class the error toast shows as well.
                if (group == null || group.memberType != 1) {
                    ToastyUtil.showError("您不是当前班级的班主任，请选择班级后重试！");
                } else {
                    IntentUtil.newIntent(this, MemberManageActivity.class);
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.layout_title:
                // mGroupsList is empty until the presenter calls setGroupList, so a tap before
                // then shows the warning.
                if (mGroupsList == null || mGroupsList.size() == 0) {
                    ToastyUtil.showWarning("您未加入任何班级，请先加入班级或创建班级！");
                } else {
                    switchClass();
                }
                break;
            // The toolbar avatar opens the drawer, while the drawer's own avatar starts an avatar
            // change.
            case R.id.iv_avatar:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.nav_iv_avatar:
                selectPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog positions follow the order the labels are added: 0 takes a photo and 1 picks from
     * the album.
     */
    private void selectPhoto() {
        List<String> menuStrings = new ArrayList<>();
        menuStrings.add(ResourceHelper.getString(R.string.take_photos));
        menuStrings.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // 拍照
                        takePicture();
                        break;
                    case 1:
                        //选取相册
                        selectFromAlbum();
                        break;
                    default:
                        break;
                }
            }
        }, menuStrings);
    }

    /**
     * The positive button's handler is empty; the dialog only informs the user.
     */
    private void showAlertDialog(String message) {
        new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg(message).setPositiveButton("好的", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }).show();
    }



    /**
     * If storage access is missing and the platform says a rationale should be shown, only an
     * explanation dialog appears and no request is made. Otherwise it requests with
     * PERMISSION_REQUEST_1 and continues in onRequestPermissionsResult. With access already
     * granted it opens the album at once.
     */
    private void selectFromAlbum() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showAlertDialog("无法打开相册，请前往应用设置打开权限！");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_1);
            }
        } else {
            PhotoUtil.getIconFromPhoto(this);
        }
    }

    private void takePicture() {
        // The request result arrives in accept; when granted, the camera is launched and its
        // output uri kept in tempuri for the crop step.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {//请求权限（非中断）
            @Override
            public void accept(@NonNull Boolean granted) throws Exception {
                if (granted) {
                    Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                    tempuri = PhotoUtil.camera(HomeActivity.this);
                } else {
                    showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                }
            }
        });
    }


    /**
     * Same one-button dialog as showAlertDialog, but public; takePicture uses it when the camera
     * is denied.
     */
    public void showWarningDialog(String message) {
        new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg(message).setPositiveButton("好的", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * 通用list选择dialog
     *
     * @param selectDialogListener 选择监听
     * @param menuStrings          选择列表
     */
    private void showDialog(SelectDialog.SelectDialogListener selectDialogListener,
                            List<String> menuStrings) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                selectDialogListener, menuStrings);
        // canUpdateUI comes from the base class; when it returns false the dialog is built but
        // never shown.
        if (canUpdateUI()) {
            dialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_USER_INFO reloads the profile whatever resultCode is. The remaining cases form
        // the avatar chain: photo or album, then crop, then upload.
        switch (requestCode) {
            case REQUEST_USER_INFO:
                setUserInfo();
                break;
            // 拍照返回
            case 50:
                // A cancelled capture does not start cropping. tempuri must still hold the uri set
                // when the camera was launched.
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                // Kept in a field because the crop result is delivered in a later call of this
                // method.
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            //相册返回
            case 60:
                // A cancelled album pick gives null data or a null uri, and then no crop is
                // started.
                if (data != null && data.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                }
                break;
            // 剪切保存之后返回图片路径
            case 70:
                // Runs only when a crop was started and finished with RESULT_OK; the presenter
                // reports the upload through setUserAvatarSuccess.
                if (zoomuri != null && resultCode == Activity.RESULT_OK) {
                    String imgPath = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    mPresenter.setUserAvatarAsync(new File(imgPath));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_1:
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.getIconFromPhoto(this);
                } else {
                    showAlertDialog("无法打开相册，请前往应用设置打开权限！");
                }
                break;
            case PERMISSION_REQUEST_2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Launches the camera the same way takePicture does, so the camera result case
                    // finds the uri in tempuri.
                    tempuri = PhotoUtil.camera(this);
                } else {
                    showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换班级
     */
    private void switchClass() {
        // The guard repeats the caller's check so the method is safe to call on an empty list.
        if (mGroupsList.size() == 0) {
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_1));
        } else {
            ListDialog dialog;
            dialog = new ListDialog(this);
            LogUtils.i("UserFragment", ScreenUtil.getScreenWidth(this) / 2);
            // The dialog is 80% of the screen width: 1080 px gives 864 px.
            final int cFull = (int) (ScreenUtil.getScreenWidth(this) * 0.80);
            Window dialogWindow = dialog.getWindow();
            // Without a window the dialog cannot be sized, so it returns without showing anything.
            if (dialogWindow == null) {
                return;
            }
            dialogWindow.setLayout(cFull, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setTitle("我的全部班级");

            BaseListAdapter adapter = new BaseListAdapter<Group>(this, mGroupsList, R.layout.layout_item_school_list) {
                @Override
                public void convert(BaseListViewHolder holder, Group item, int position) {
                    holder.setText(R.id.textView1, item.nickName);
                    holder.setText(R.id.textView2, item.school);
                }
            };
            dialog.setContentListAdapter(adapter);
            dialog.setListItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen class is handed to the presenter's saveGroup and the dialog
                    // closes; the title changes only when updateClassUI is called.
                    Group item = (Group) parent.getAdapter().getItem(position);
                    mPresenter.saveGroup(item);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Loads menus for the current mGroupId, which is 0 when there is no class, and reloads the
        // message strip.
        mPresenter.getMenuListAsync(mGroupId);
        mPresenter.getNewMessage();
    }

    @Override
    public void showError(String errorMessage) {
        ToastyUtil.showError(errorMessage);
    }

    @Override
    public void hideSwipeLoading() {
        // Called by the presenter to end the pull-to-refresh animation.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void setChildInfoList(List<NewChildInfo> infoList) {
        // Refilled in place; infoList must be non-null because addAll is called on it.
        mNewChildInfoList.clear();
        mNewChildInfoList.addAll(infoList);
    }

    @Override
    public void setGroupList(List<Group> groupList) {
        // Refilled in place so onViewClicked and switchClass read the same list object; groupList
        // must be non-null.
        mGroupsList.clear();
        mGroupsList.addAll(groupList);
    }

    @Override
    public void updateClassUI(Group group) {
        // Applying the new gid and then calling autoRefresh reloads the menus through onRefresh
        // for that class.
        mTvTitle.setText(group.nickName);
        mGroupId = group.gid;
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void setUserAvatarSuccess(ApiDataResult<SetAvatarResult> setAvatarResult) {
        // The new url goes into loginUser, the toolbar and drawer avatars, and the blurred drawer
        // background (through setAvatarBg), and is then saved to the user database when a database
        // instance exists.
        loginUser.icon = setAvatarResult.data.avatar;
        GlideUtil.setAvatar(setAvatarResult.data.avatar, mIvAvatar);
        GlideUtil.setAvatar(setAvatarResult.data.avatar, mNavIvAvatar);
        GlideUtil.setAvatarBg(setAvatarResult.data.avatar, mNavIvAvatarBg);
        ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
        if (UserDbService.getCurrentUserInstance() != null) {
            UserDbService.getCurrentUserInstance().updateUserIconAsync(loginUser.uid, loginUser.icon, null);
        }
    }

    @Override
    public void setNewMessage(List<RecentContact> newMessageList) {
        // Refilled in place and then notified; an empty result shows the "no messages" text
        // instead of the strip.
        mMsgList.clear();
        mMsgList.addAll(newMessageList);
        mMsgAdapter.notifyDataSetChanged();
        Log.i(TAG, "Message list size: " + mMsgList.size());
        if(mMsgList.size() ==0){
            mTvMsgEmpty.setVisibility(View.VISIBLE);
        }else{
            mTvMsgEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUnreadMessageUids(List<Long> unreadMessageUids) {
        // Every menu item gets a red dot exactly when its uid is in the list: with uids [5, 9], an
        // item with uid 9 is marked and one with uid 7 is cleared. The full menu list is then
        // handed to the adapter.
        for (NewMenuModel model : mMenuModels) {
            for (NewMenuModel.NewMenuItem item : model.list) {
                if (unreadMessageUids.contains(item.uid)) {
                    item.showRed = true;
                } else {
                    item.showRed = false;
                }
            }
        }
        mAdapter.setData(mMenuModels);
    }

    @Override
    public void setNoMenu() {
        // The cached menus are cleared as well, so a later unread-uid update sets an empty list
        // instead of bringing back old menus.
        mMenuModels.clear();
        mAdapter.setData(null);
    }

    /**
     * Filled by setMenuData and read by setUnreadMessageUids. setMenuData does not pass the list
     * to mAdapter; it asks for unread uids, and the menus reach the adapter in
     * setUnreadMessageUids.
     */
    private List<NewMenuModel> mMenuModels = new ArrayList<>();

    @Override
    public void setMenuData(List<NewMenuModel> listModels) {
        mMenuModels.clear();
        mMenuModels.addAll(listModels);
        mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        // Asks the presenter for unread uids; setUnreadMessageUids then puts the menus on screen
        // with their red dots.
        mPresenter.getUnreadMessageUids();
        mBottomText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBannerData(List<NewAdModel> data) {
        mBanner.setVisibility(View.VISIBLE);
        mLineView.setVisibility(View.VISIBLE);
        List<String> image = new ArrayList<>();
        // Takes at most five images (indexes 0 to 4): with 8 ads only the first five appear.
        // Clicks index data with the same positions because the order is kept.
        for (int i = 0; i < data.size() && i <= 4; i++) {
            image.add(data.get(i).image);
        }
        mBanner.setImages(image);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                intent.putExtra("title", data.get(position).title);
                intent.putExtra("url", data.get(position).url);
                startActivity(intent);
            }
        });
        //轮播开始
        mBanner.start();
    }

    @Override
    public void hideBanner() {
        // The divider line is hidden together with the banner.
        mBanner.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
    }

    @Override
    public void setNoClassData() {
        // With no class the title shows a fixed text, its icon is hidden, and the refresh loads
        // menus for gid 0.
        mTvTitle.setText("无班级");
        mTvIcon.setVisibility(View.GONE);
        mGroupId = 0;
        mRefreshLayout.autoRefresh();
    }



    /**
     * 注册一个本地广播类，用于接收消息
     */
    private void registerReceiver() {
        // Registered with the local broadcast manager, so only broadcasts sent inside this app's
        // process reach mMessageReceiver.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mMessageReceiver, new IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateMainPage"));
    }

    /**
     * Overloads the Context method of the same name, with no arguments, and only affects the
     * message receiver; the logout receiver is removed separately in onDestroy.
     */
    private void unregisterReceiver() {
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mMessageReceiver);
        mMessageReceiver = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the message strip and unread marks each time the screen comes back into view,
        // picking up counts changed in the screens opened from here.
        mPresenter.getNewMessage();
        mPresenter.getUnreadMessageUids();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner auto-plays only while the activity is visible; onStop pauses it.
        mBanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is unsubscribed before the receivers are removed and is then set to null.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        unregisterReceiver();
        // This is the Context method, matching the registration in registerLogoutReceiver.
        unregisterReceiver(mLogoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the base class's exitProgram instead of the default finish.
        exitProgram();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean translucentStatusBar() {
        // Makes the status bar translucent, which is why init gives mLayoutStatusBar the status
        // bar's height.
        return true;
    }

}

/*
 * Loads the home screen data and pushes it to the view through HomeContract.View callbacks.
 * Classes come from the current user's local database first, and from the server when that
 * database is absent, empty or failing. With isSave set, a class is then chosen (the last selected
 * one, else the first), stored in UserConfig and RuntimeConfig, and announced through
 * updateClassUI. getMenuListAsync starts the menu and banner requests together and keeps both
 * handles so unSubscribe can cancel them, while messages and unread uids are read from the local
 * database and fall back to empty lists.
 */
package com.welnoto.ischool.mvp.module.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IndexDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomePresenter implements HomeContract.Presenter {

    /**
     * 首页轮播的广告类型
     */
    private static final String AD_TYPE_BANNER = "banner";

    private HomeContract.View mView;
    /**
     * Handles of the latest menu and banner requests; each getMenuListAsync call overwrites them,
     * so unSubscribe cancels only the most recent pair.
     */
    private IAsyncResult mMenuResult;
    private IAsyncResult mBannerResult;

    public HomePresenter(HomeContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {
        // 更新启动页广告，下次启动时展示
        IndexDialog.getAdsAsync();
    }

    @Override
    public void unSubscribe() {
        // Clearing each handle after cancelling makes a second unSubscribe do nothing.
        if (mMenuResult != null) {
            mMenuResult.cancel();
            mMenuResult = null;
        }
        if (mBannerResult != null) {
            mBannerResult.cancel();
            mBannerResult = null;
        }
    }

    @Override
    public void getGroupsList(final boolean isSave) {
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        // Without a database for the current user the local step is skipped and the server is
        // asked directly.
        if (userDbService == null) {
            getGroupListAsync(isSave);
            return;
        }
        userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
            @Override
            public void onComplete(List<Group> data) {
                // 本地没有班级时从网络获取
                if (data == null || data.size() == 0) {
                    getGroupListAsync(isSave);
                } else {
                    showGroups(data, isSave);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A database error is treated like an empty result and falls through to the
                // server.
                getGroupListAsync(isSave);
            }
        });
    }

    private void getGroupListAsync(final boolean isSave) {
        AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                // An empty or failed server result reaches the view as setNoClassData only when
                // isSave is true; without isSave the view's current list is left untouched.
                if (result != null && result.data != null && result.data.size() > 0) {
                    showGroups(result.data, isSave);
                } else if (isSave) {
                    mView.setNoClassData();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (isSave) {
                    mView.setNoClassData();
                }
            }
        });
    }

    /**
     * Both callers pass only non-empty lists, so taking the first group as the default cannot
     * fail.
     */
    private void showGroups(List<Group> groups, boolean isSave) {
        mView.setGroupList(groups);
        // Without isSave the list is only shown and the current class is left as it was.
        if (!isSave) {
            return;
        }
        // 优先选中上次选择的班级
        Group selected = groups.get(0);
        UserConfig userConfig = UserConfig.getCurrentUserInstance();
        if (userConfig != null) {
            // With no match, or no UserConfig, the first group stays selected; for example gids 5,
            // 8 and 9 with a saved id of 8 select the group with gid 8.
            for (Group group : groups) {
                if (group.gid == userConfig.getLastSelectedGroupId()) {
                    selected = group;
                }
            }
        }
        saveGroup(selected);
    }

    @Override
    public void saveGroup(Group group) {
        // A gid of 0 is rejected just like null: an error toast is shown and neither the saved
        // selection nor the runtime selection changes.
        if (group == null || group.gid == 0) {
            ToastyUtil.showError("保存班级失败！");
            return;
        }
        UserConfig userConfig = UserConfig.getCurrentUserInstance();
        // The ids are persisted only when a user config exists, but the runtime selection and the
        // view are updated in either case.
        if (userConfig != null) {
            userConfig.setLastSelectedGroupId(group.gid);
            userConfig.setLastSelectedSchoolId(group.schoolid);
            userConfig.save();
        }
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
        mView.updateClassUI(group);
    }

    @Override
    public void getMenuListAsync(long groupId) {
        // Menu and banner are requested in parallel and report independently; only the menu
        // callback ends the swipe-refresh indicator.
        mMenuResult = AppService.getInstance().getMyAppObjectAsync(groupId, new IAsyncCallback<ApiDataResult<List<NewMenuModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewMenuModel>> result) {
                // A menu is shown only for resultCode 0 with at least one category; any other
                // outcome shows the empty-menu state, and a nonzero code also surfaces the
                // server's message.
                if (result != null && result.resultCode == 0 && result.data != null && result.data.size() > 0) {
                    mView.setMenuData(result.data);
                } else {
                    mView.setNoMenu();
                    if (result != null && result.resultCode != 0) {
                        mView.showError(result.resultMsg);
                    }
                }
                mView.hideSwipeLoading();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.hideSwipeLoading();
                mView.showError("获取菜单失败！");
            }
        });

        // The banner hides itself on any failure or empty result and never shows an error message.
        mBannerResult = AppService.getInstance().getNewAdAsync(AD_TYPE_BANNER, groupId, new AsyncCallbackWrapper<ApiDataResult<List<NewAdModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewAdModel>> result) {
                if (result != null && result.resultCode == 0 && result.data != null && result.data.size() > 0) {
                    mView.setBannerData(result.data);
                } else {
                    mView.hideBanner();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.hideBanner();
            }
        });
    }

    @Override
    public void getNewMessage() {
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        // An empty list is sent instead of null when there is no user database, so the view gets a
        // list on this path.
        if (userDbService == null) {
            mView.setNewMessage(new ArrayList<RecentContact>());
            return;
        }
        userDbService.getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> result) {
                mView.setNewMessage(result != null ? result : new ArrayList<RecentContact>());
            }
        });
    }

    @Override
    public void getUnreadMessageUids() {
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService == null) {
            mView.setUnreadMessageUids(new ArrayList<Long>());
            return;
        }
        userDbService.getRecentContactUnreadUidsAsync(new IAsyncCallback<List<Long>>() {
            @Override
            public void onComplete(List<Long> result) {
                mView.setUnreadMessageUids(result != null ? result : new ArrayList<Long>());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.setUnreadMessageUids(new ArrayList<Long>());
            }
        });
    }

    @Override
    public void setUserAvatarAsync(File file) {
        // A nonzero resultCode shows the server's message, while a request failure shows a fixed
        // upload-failed message.
        AppService.getInstance().setIconAsync(file, new IAsyncCallback<ApiDataResult<SetAvatarResult>>() {
            @Override
            public void onComplete(ApiDataResult<SetAvatarResult> result) {
                if (result.resultCode == 0) {
                    mView.setUserAvatarSuccess(result);
                } else {
                    mView.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.showError("头像上传失败！");
            }
        });
    }

    @Override
    public void getChildInfoListAsync(int singleInfo) {
        // A result without data is dropped here, leaving the view's previous child list in place.
        AppService.getInstance().newGetChildInfoListAsync(singleInfo, new AsyncCallbackWrapper<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> result) {
                if (result != null && result.data != null) {
                    mView.setChildInfoList(result.data);
                }
            }
        });
    }
}

/*
 * Loads and selects the user's class groups, child information and menu entries for the mine
 * screen, handing each result to MineView. getGroupsList reads groups from the local user database
 * and falls back to the network call getGroupListAsync when no database is available or the read
 * fails. setGroup picks the group to select, persists it in UserConfig and RuntimeConfig and posts
 * EventBus events. saveGroup persists a group picked by the user and updates the view. Only the
 * menu request's handle is kept, so unSubscribe cancels that request alone.
 */
package com.welnoto.ischool.mvp.module.mine;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.event.CircleEvent;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MinePresenterImpl implements MineContract.MinePresenter{

    private MineContract.MineView mMineView;
    /**
     * Holds the handle of the latest menu request only; group and child requests are not stored
     * and keep running after unSubscribe.
     */
    private IAsyncResult mIAsyncResult;

    public MinePresenterImpl(MineContract.MineView mineView) {
        mMineView = mineView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // Null until getMenuListAsync has run once.
        if(mIAsyncResult != null){
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void getGroupsList(boolean isSave) {
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        // Without a current user database the method goes straight to the network path.
        if (userDbService != null){
            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    // 本地读取失败时改为从网络获取
                    getGroupListAsync();
                }

                @Override
                public void onComplete(List<Group> data) {
                    // A null or empty local list stops here: the view is not updated and the
                    // network is not queried, because only onError falls back.
                    if(data == null || data.size() == 0) {
                        return;
                    }

                    mMineView.setGroupList(data);

                    if(isSave){
                        setGroup(data);
                    }
                }
            });
        }else {
            getGroupListAsync();
        }

    }

    @Override
    public void getGroupListAsync() {
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> data) {
                super.onComplete(data);
                // Null, missing or empty data is reported to the view as a failure; a request
                // error reaches the empty onError and shows nothing.
                if(data == null || data.data == null || data.data.size() == 0){
                    mMineView.getDataFailed("获取组数据失败!");
                }else {
                    mMineView.setGroupList(data.data);

                    //设置默认选中班级
                    setGroup(data.data);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public void saveGroup(Group group) {
        // A gid of 0 counts as no group: an error toast is shown and nothing is stored.
        if (group == null || group.gid == 0) {
            ToastyUtil.showError("保存班级失败！");
            return;
        }
        // The ids are written and saved in UserConfig before RuntimeConfig and the view are
        // updated; unlike setGroup, no EventBus events are posted here.
        UserConfig.getCurrentUserInstance().setLastSelectedGroupId(group.gid);
        UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(group.schoolid);
        UserConfig.getCurrentUserInstance().save();
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
        mMineView.updateClassUI(group);
    }

    @Override
    public void setGroup(List<Group> data) {

        UserConfig userConfig = UserConfig.getCurrentUserInstance();

        Group selectedGroup = null;

        if(data != null && data.size() > 0){
            if (userConfig != null) {
                // The loop does not break, so if several groups share the saved gid the last one
                // wins. With saved id 12 and gids [5, 12, 7] the group with gid 12 is chosen; with
                // saved id 99 the fallback below picks gid 5.
                for (Group g : data) {
                    if (g.gid == userConfig.getLastSelectedGroupId()) {
                        selectedGroup = g;
                    }
                }

                if(selectedGroup == null){
                    selectedGroup = data.get(0);
                }
            }else{
                selectedGroup = data.get(0);
            }

            if(selectedGroup != null){
                // UserConfig is fetched again, and without a current user only RuntimeConfig
                // receives the selection.
                if (UserConfig.getCurrentUserInstance() != null) {
                    UserConfig.getCurrentUserInstance().setLastSelectedGroupId(selectedGroup.gid);
                    UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(selectedGroup.schoolid);
                    UserConfig.getCurrentUserInstance().save();
                }
                RuntimeConfig.getInstance().setLastSelectedGroup(selectedGroup);

                // Subscribers are told of the selection through a SendCircleEvent carrying -1 and
                // a CircleEvent, posted only when a group was chosen.
                EventBus.getDefault().post(new SendCircleEvent(-1));
                EventBus.getDefault().post(new CircleEvent());
            }
        }
    }

    @Override
    public void getChildInfoListAsync(int uid) {

        AppService.getInstance().newGetChildInfoListAsync(uid, new AsyncCallbackWrapper<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> data) {
                // Only a non-empty list reaches the view; null or empty data and request errors
                // leave it unchanged.
                if(data != null && data.data != null && data.data.size() > 0){
                    mMineView.setChildInfoList(data.data);
                }
            }
        });
    }

    @Override
    public void getMenuListAsync() {
        // Each call overwrites the stored handle without cancelling the previous request.
        mIAsyncResult = AppService.getInstance().getMeMenuGroupListAsync(new IAsyncCallback<ApiDataResult<List<MeMenuGroup>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mMineView.hideSwipeLoading();
                mMineView.getDataFailed("获取数据失败！");
            }

            @Override
            public void onComplete(ApiDataResult<List<MeMenuGroup>> data) {
                // Success needs resultCode 0 and a non-empty list in the first menu group; only
                // that first group's list is shown, so with two groups the second is ignored.
                if(data != null && data.resultCode == 0 && data.data != null && !data.data.isEmpty()
                    && data.data.get(0) != null && data.data.get(0).list != null && data.data.get(0).list.size() > 0){
                    mMineView.setMenuData(data.data.get(0).list);
                }else {
                    mMineView.setNoMenuData();
                }
                // The loading indicator is hidden after either branch and in onError, so it never
                // stays visible once a response or error arrives.
                mMineView.hideSwipeLoading();
            }
        });
    }
}

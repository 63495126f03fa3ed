/*
 * Declares how the home screen and its presenter talk: the presenter loads classes, the chosen
 * class's menu and banner, recent messages, unread senders and the child list, uploads the avatar,
 * and reports each outcome through the matching view method. Choosing a class ends in
 * updateClassUI, and the view then asks for that class's menu and banner with getMenuListAsync.
 */
package com.welnoto.ischool.mvp.module.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;
import java.util.List;

/**
 * 首页：班级、轮播、新消息、功能菜单与侧边栏头像
 */
interface HomeContract {
    interface View extends BaseView {
        void showError(String errorMessage);

        void hideSwipeLoading();

        void setGroupList(List<Group> groupList);

        /**
         * 当前班级已切换，界面据此刷新菜单
         */
        void updateClassUI(Group group);

        /**
         * 用户没有任何班级
         */
        void setNoClassData();

        void setMenuData(List<NewMenuModel> listModels);

        void setNoMenu();

        /**
         * Ids of recent contacts with unread messages; the presenter sends an empty list rather
         * than null when none can be read.
         */
        void setUnreadMessageUids(List<Long> unreadMessageUids);

        void setBannerData(List<NewAdModel> data);

        void hideBanner();

        void setNewMessage(List<RecentContact> newMessageList);

        void setUserAvatarSuccess(ApiDataResult<SetAvatarResult> setAvatarResult);

        void setChildInfoList(List<NewChildInfo> infoList);
    }

    interface Presenter extends BasePresenter {
        /**
         * @param isSave 是否同时选定当前班级（上次选的班级，没有时取第一个）
         */
        void getGroupsList(boolean isSave);

        void saveGroup(Group group);

        /**
         * 班级的功能菜单与轮播
         */
        void getMenuListAsync(long groupId);

        void getNewMessage();

        void getUnreadMessageUids();

        void setUserAvatarAsync(File file);

        /**
         * The int is passed unchanged to the child info request.
         */
        void getChildInfoListAsync(int singleInfo);
    }
}

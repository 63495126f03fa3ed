/*
 * Declares the contract for the "mine" page: the presenter supplies the server menu, the child
 * list and the class list, and selecting a class ends in updateClassUI on the view.
 */
package com.welnoto.ischool.mvp.module.mine;

import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

interface MineContract {
    interface MineView extends BaseView {
        void getDataFailed(String text);

        void hideSwipeLoading();

        void setMenuData(List<MeMenuGroup.MenuItem> menuItemList);

        void setChildInfoList(List<NewChildInfo> childInfoList);

        void setNoMenuData();

        void setGroupList(List<Group> groupsList);

        void updateClassUI(Group group);
    }

    interface MinePresenter extends BasePresenter {
        /**
         * 读取班级列表，isSave为true时同时选定默认班级
         */
        void getGroupsList(boolean isSave);

        void getGroupListAsync();

        void saveGroup(Group group);

        void setGroup(List<Group> data);

        void getChildInfoListAsync(int uid);

        void getMenuListAsync();
    }
}

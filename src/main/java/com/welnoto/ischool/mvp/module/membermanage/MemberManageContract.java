/*
 * Declares the member management view and presenter: the presenter fetches a class's members by
 * group id, removes or invites one member by target id, and reports through setData, setEmpty or
 * showError.
 */
package com.welnoto.ischool.mvp.module.membermanage;

import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

/**
 * 班级成员管理：列出成员，移出已激活的成员，邀请未激活的成员
 */
interface MemberManageContract {

    interface MemberManageView extends BaseView {
        void showError(String errstr);

        void setData(ClassMemberListInfo data);

        void setEmpty();

        void showLoading();
    }

    interface Presenter extends BasePresenter {
        void getClassMemberList(long groupId);

        void removeClassMember(long groupId, long targetId);

        void sendJoinClassInvite(long groupId, long targetId);
    }
}

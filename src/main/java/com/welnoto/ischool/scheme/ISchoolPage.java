/*
 * Keeps a process-wide registry that maps ischool page command names to Activity classes, and
 * starts those pages on request. registerPage must run before startPage or getPage can find a
 * name, and it also stores the application context that every later launch uses. startPage does
 * nothing for the circle tab commands. For group chat, private chat and publish-account messages
 * it first loads data asynchronously and then opens ChatActivity or ServiceListActivity. Any other
 * registered name opens its registered Activity with the argument and name as extras. Factory
 * hands out one lazily created implementation, and the registry is static, so every instance
 * shares it.
 */
package com.welnoto.ischool.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.PublishAccountManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面接口
 */
public interface ISchoolPage {

    /**
     * 首页
     */
    public final static String PAGE_TAB_SCHOOL_HOME = "school-home";

    /**
     * 教学资源
     */
    public final static String PAGE_TAB_SCHOOL_MICROCOURSE = "school-microcourse";

    /**
     * 我的——排版管理
     */
    public final static String PAGE_SCHOOL_MANAGE = "school-ethos";

    /**
     * 我的——平安校园
     */
    public final static String PAGE_SCHOOL_SECURITY = "school-security";

    /**
     * 教务（获取成绩）
     */
    public final static String PAGE_TAB_SCORE_HOME = "score-list";

    /**
     * 签到
     */
    public final static String PAGE_TAB_SIGNIN_HOME = "signin-list";

    /**
     * 签到（获取成绩）
     */
    public final static String PAGE_TAB_STUDENT_SCORE = "student-score-home";

    /**
     * 我的——用户主页
     */
    public final static String PAGE_USER_HOME = "user-home";

    /**
     * 府学首页|府学活动页
     */

    public final static String PAGE_TAB_HONOR_HOME = "honor-list";

    /**
     * 我的——我的成长——校际漫游
     */
    public final static String PAGE_CMH_STUDY_LIST = "cmh-study-list";

    /**
     * 通知阻塞分析
     */
    public final static String PAGE_CONGESTION_CHECK = "congestion-check";

    /**
     * 学生评价
     */
    public final static String PAGE_HONOR_HOME = "student-honor-home";

    /**
     * 学生评价——创建成绩
     */
    public final static String PAGE_HONOR_CREATE = "create-honor";

    /**
     * 问问
     */
    public final static String PAGE_ASKS_HOME = "asks-home";

    /**
     * 问问——创建主题
     */
    public final static String PAGE_ASKS_QUESTION_CREATER = "asks-question-creater";

    /**
     * im——聊天
     */
    public final static String PAGE_PRIVACY_CHAT = "im-privacy-chat";
    /**
     * Group chat command; startPage opens it from the id argument rather than from the registered
     * class, but the name must still be registered to pass the lookup.
     */
    public final static String PAGE_GROUP_CHAT = "im-group-chat";

    /**
     * im最近聊天列表
     */
    public final static String PAGE_IM_RECENT_CHAT = "im-recent-chat";

    /**
     * im联系人列表
     */
    public final static String PAGE_IM_CONTACT = "im-contact";

    /**
     * im公众号消息列表
     */
    public final static String PAGE_PUB_MSG_LIST = "im-pubaccount-msglist";


    /**
     * 圈子_作业
     */
    public final static String PAGE_TAB_HOMEWORK = "circle_tab_homework";

    /**
     * 圈子_通知
     */
    public final static String PAGE_TAB_NOTICE = "circle_tab_notice";

    /**
     * 圈子_投票
     */
    public final static String PAGE_TAB_VOTE = "circle_tab_vote";

    /**
     * 团购列表
     */
    public final static String PAGE_TAB_GROUPON = "tab-groupon";

    /**
     * Ta解答的问题
     */
    public final static String PAGE_TAB_ANSWER_TA = "ta-asks";

    /**
     * 课程详情界面
     */
    public final static String PAGE_TAB_COURSE = "course-detail";

    /**
     * 回答详情
     */
    public final static String PAGE_TAB_ANSWER_DETAIL = "asks-question-answer-detail";

    /**
     * 主题广场页面
     */
    public final static String PAGE_TOPIC_LIST = "topic-list";

    /**
     * 主题详情页面
     */
    public final static String PAGE_TOPIC_DETAIL = "topic-detail";

    /**
     * 群主题列表页面
     */
    public final static String PAGE_GROUP_TOPIC_LIST = "group-topic-list";

    /**
     * 问答详情
     */
    public final static String PAGE_TAB_QUESTION_DETAIL = "asks-question-detail";

    /**
     * 问答投票详情
     */
    public final static String PAGE_TAB_VOTE_DETAIL = "asks-vote-detail";

    /**
     * 用户主页--问问
     */
    public final static String PAGE_USER_WENWEN_HOME = "user-wenwen-home";

    /**
     * 我的成长——校童印象
     */
    public final static String PAGE_TAB_GROWUP_IMPRESS = "growup-my-impress";

    /**
     * 用户主页--活动
     */
    public final static String PAGE_USER_ACTIVITY_HOME = "user-activity-home";

    /**
     * 成绩详情页面
     */
    public final static String PAGE_SCORE_DETAIL = "score-detail";

    /**
     * 班级考勤
     */
    public final static String PAGE_ATTENDANCE_DETAIL = "checkingin-detail";

    /**
     * 请假消息
     */
    public final static String PAGE_LEAVE_MESSAGE = "leave_message";

    /**
     * 我的访客
     */
    public final static String PAGE_USER_VISITOR_HOME = "user-visitor-home";

    /**
     * Java打开Android页面
     */
    public final static String PAGE_OPEN_NATIVE_PAGE = "open-native-page";

    /**
     * 查看直播
     */
    public final static String PAGE_LIVE_VIDEO = "microcourse-room";

    /**
     * 扫描二维码
     */
    public final static String PAGE_SCAN_GRAPHIC_CODE = "scanGraphicCode";

    /**
     * 观看直播 不发布答案
     * */
    public final static String PAGE_PLAY_LIVE_VIDEO = "live-video";

    /**
     * 互动课堂
     * */
    public final static String PAGE_INTERACTIVE_CLASS = "microcourse-roomV2";

    /**
     * 绑定课程
     */
    public final static String PAGE_BIND_COURSE = "bindCourse";

    /**
     * Ischool 页面映射类
     */
    public static class SchoolPageImpl implements ISchoolPage {

        /**
         * Keyed by stringHashCode(name), not by the name itself, so two names with the same key
         * replace each other; static, so shared by every SchoolPageImpl.
         */
        private static SparseArray<PageInfo> mPages = new SparseArray<>();
        /**
         * Application context saved by registerPage; it stays null until the first registration,
         * and startPage launches every page through it.
         */
        private static Context mContext;

        @Override
        public <T extends Activity> void registerPage(Context context, final String commandName,
                                                      final int commandVersion,
                                                      final Class<T> pageType) {
            // Each registration overwrites the context with the application context, so no
            // Activity is held by this static field.
            mContext = context.getApplicationContext();
            // The same key function must be used here, in startPage and in getPage, or lookups
            // would miss.
            int type = stringHashCode(commandName);
            PageInfo pageInfo = new PageInfo();
            pageInfo.commandName = commandName;
            pageInfo.commandVersion = commandVersion;
            pageInfo.pageType = pageType;
            // SparseArray.put replaces any entry already stored under this key, so registering a
            // name again keeps only the latest class and version.
            mPages.put(type, pageInfo);
        }

        @Override
        public void startPage(String commandName, CommandArgument arg) {
            // Looks up the registration; an unknown name falls through to the upgrade toast at the
            // end.
            int type = stringHashCode(commandName);
            PageInfo pageInfo = mPages.get(type);
            if (pageInfo != null) {
                // Circle tab names are registered but deliberately launch nothing from here.
                if (PAGE_TAB_HOMEWORK.equals(commandName) || PAGE_TAB_NOTICE.equals(commandName)
                        || PAGE_TAB_VOTE.equals(commandName)) {
                    // 圈子页签不在此处打开
                } else if (PAGE_ATTENDANCE_DETAIL.equals(commandName)) {
                    // Same intent as the default branch; the receiver reads "command_argument" and
                    // "command_name".
                    final Intent intent = new Intent(mContext, pageInfo.pageType);
                    // NEW_TASK is required because mContext is an application context, not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("command_argument", arg);
                    intent.putExtra("command_name", commandName);
                    mContext.startActivity(intent);
                } else if (PAGE_GROUP_CHAT.equals(commandName)) {
                    // Missing id defaults to 0, and 0 means nothing is opened and no message is
                    // shown.
                    long id = arg.getArg("id", Long.valueOf(0));
                    if (id != 0) {
                        // First step of a two-step chain: fetch the group's version by id, then
                        // resolve the group by gid and version, then open the chat.
                        AsyncCallbackWrapper callback = new AsyncCallbackWrapper<ApiDataResult<List<ChatGroup>>>() {
                            @Override
                            public void onComplete(ApiDataResult<List<ChatGroup>> result) {
                                // Only the first group is used; a success code with an empty list
                                // does nothing, and a failure code shows the server's resultMsg.
                                if (result.resultCode == 0 && result.data.size() > 0) {
                                    final ChatGroup chatGroup = result.data.get(0);
                                    // Second asynchronous lookup that turns the gid and version
                                    // into a full ChatGroup before the chat screen opens.
                                    ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
                                        @Override
                                        public void onComplete(ChatGroup group) {
                                            Intent intent = new Intent(App.getAppContext(),
                                                    ChatActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("chatid", "" + group.gid);
                                            intent.putExtra("chat_title", group.name);
                                            // Group chats are opened with chat_type "2", while
                                            // private chats below use "0".
                                            intent.putExtra("chat_type", "2");
                                            mContext.startActivity(intent);
                                        }
                                    }, chatGroup.gid, chatGroup.version);
                                } else if (result.resultCode != 0) {
                                    Toast.makeText(mContext, result.resultMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        // The version API takes a list of ids, so the single id is wrapped in a
                        // one-element list.
                        List<Long> list = new ArrayList<Long>();
                        list.add(id);
                        AppService.getInstance().getGroupChatVersionByID(list, callback);
                    }
                } else if (PAGE_PRIVACY_CHAT.equals(commandName)) {
                    long id = arg.getArg("id", Long.valueOf(0));
                    if (id != 0) {
                        // Private chat: loads the user by uid asynchronously, then opens
                        // ChatActivity with that user.
                        UserManager.safeGetUserByUidAsync(id, new AsyncCallbackWrapper<User>() {
                            @Override
                            public void onComplete(User user) {
                                Intent intent = new Intent(App.getAppContext(),
                                        ChatActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("chatid", "" + user.uid);
                                intent.putExtra("chat_title", user.userName);
                                intent.putExtra("chat_type", "0");
                                // The whole User object is passed along with its id and name.
                                intent.putExtra("chat_user", user);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                } else if (PAGE_PUB_MSG_LIST.equals(commandName)) {
                    long id = arg.getArg("id", Long.valueOf(0));
                    if (id != 0) {
                        // Loads the publish account by pid, then opens its message list.
                        PublishAccountManager.safeGetPublishAccountByPidAsync(id,
                                new AsyncCallbackWrapper<PublishAccount>() {
                                    @Override
                                    public void onComplete(PublishAccount publishAccount) {
                                        try {
                                            Intent intent = new Intent(Utils.getContext(), ServiceListActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // ServiceListActivity receives the account as a User
                                            // under "data", built from the account's name, pid and
                                            // logo.
                                            User user = new User();
                                            user.userName = publishAccount.name;
                                            user.uid = publishAccount.pid;
                                            user.icon = publishAccount.logo;
                                            intent.putExtra("data", user);
                                            mContext.startActivity(intent);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                } else {
                    // Default path for every other registered name: open the registered Activity
                    // with the argument and command name.
                    final Intent intent = new Intent(mContext, pageInfo.pageType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("command_argument", arg);
                    intent.putExtra("command_name", commandName);
                    mContext.startActivity(intent);
                }
            } else {
                // Reached only when the name was never registered.
                ToastyUtil.showInfo("抱歉，当前客户端不支持此功能，请升级到最新版本");
            }
        }

        @Override
        public Class<?> getPage(String name) {
            // Returns null for an unregistered name.
            int type = stringHashCode(name);
            PageInfo pageInfo = mPages.get(type);
            if (pageInfo != null) {
                return pageInfo.pageType;
            }
            return null;
        }

        @Override
        public CommandInfo[] getPages() {
            // SparseArray keeps keys sorted, so the array comes out in ascending key order, not
            // registration order; each PageInfo is itself a CommandInfo.
            CommandInfo[] infos = new CommandInfo[mPages.size()];
            for (int i = 0; i < mPages.size(); i++) {
                infos[i] = mPages.valueAt(i);
            }
            return infos;
        }

        /**
         * 将字符串分成两半，两半的hashCode之和作为页面的键
         */
        private static int stringHashCode(String str) {
            // Example: "ab" has length 2, so leftHalf is 1 and the key is "a".hashCode() 97 plus
            // "b".hashCode() 98, which is 195; an odd length puts the extra character on the
            // right, and the sum wraps on int overflow.
            int hashcode = 0;
            int length = str.length();
            if (length > 1) {
                int leftHalf = length / 2;
                String left = str.substring(0, leftHalf);
                String right = str.substring(leftHalf, str.length());
                hashcode = left.hashCode() + right.hashCode();
            } else {
                // A name of length 1 or less uses its plain hashCode.
                hashcode = str.hashCode();
            }
            return hashcode;
        }

        /**
         * Registry entry: the command name and version from CommandInfo plus the Activity class to
         * launch.
         */
        static class PageInfo extends CommandInfo {
            public Class<?> pageType;
        }
    }

    /**
     * Records pageType under commandName; later calls for the same name replace it.
     */
    public <T extends Activity> void registerPage(Context context, String commandName,
                                                  int commandVersion, Class<T> pageType);

    /**
     * Opens the page registered for commandName; arg may carry an "id" that the chat pages
     * require.
     */
    public void startPage(String commandName, CommandArgument arg);

    /**
     * Returns the Activity class for a command name, or null if it was never registered.
     */
    public Class<?> getPage(String commandName);

    /**
     * Returns every registered command's info.
     */
    public CommandInfo[] getPages();

    public static class Factory {
        private static ISchoolPage mInstance;

        /**
         * Creates the implementation on the first call and returns the same object after that.
         */
        public static ISchoolPage getInstance() {
            if (mInstance == null) {
                mInstance = new SchoolPageImpl();
            }
            return mInstance;
        }
    }
}

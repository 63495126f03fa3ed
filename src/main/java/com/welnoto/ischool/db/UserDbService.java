/*
 * Stores each logged-in user's users, groups, chat messages, conversation summaries and publish
 * accounts in one SQLite file named after that user's uid. The file is held as a single shared
 * instance that getCurrentUserInstance opens and resetInstance closes. Most public methods build
 * one SQL statement and hand it, with bound arguments and the caller's callback, to the inherited
 * firstOrDefaultAsync, queryAsync or execSQLAsync helpers. The private, group and service message
 * insert methods instead run several statements through startAsync: the message row is written
 * first, then the matching RecentContact row is created or advanced while mUpdateRecentContactLock
 * is held. RecentContact rows are keyed by contactType (0 private chat, 1 publish account, 2 group
 * chat) together with contactId, and onUpgrade migrates the schema one version at a time up to
 * DbVersion.
 */
package com.welnoto.ischool.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.App;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ISyncWrapper;
import com.welnoto.ischool.im.MessageHelper;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.DiscussGroup;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.CoderHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据库服务类
 *
 */
public class UserDbService extends SQLiteDbService {
    private static final String TAG = UserDbService.class.getName();

    /**
     * Schema version given to the base constructor and reported by getDbVersion. onUpgrade has
     * steps only for versions 12 through 19, so raising this to 21 needs a new case 20 with its
     * own upgrade method; without it the loop reaches the default branch and returns with the
     * schema unchanged.
     */
    private static final int DbVersion = 20;

    // region Members
    static UserDbService mInstance;
    /**
     * Guards both creation in getInstance and teardown in resetInstance so the two never
     * interleave; a caller may still hold a reference obtained before a reset.
     */
    static Object mInstanceLock = new Object();

    /**
     * Returns null when no user is logged in, so every caller must check the result. Otherwise the
     * database is chosen from the current user's uid, subject to the rule in getInstance that only
     * the first uid counts.
     */
    public static UserDbService getCurrentUserInstance() {
        AppService appService = AppService.getInstance();
        if (appService.isLogined()) {
            long uid = appService.getCurrentUser().uid;
            return getInstance(uid);
        }
        else
            return null;
    }

    /**
     * The uid decides the file name only on the first call, or the first call after resetInstance;
     * later calls return the same instance whatever uid they pass. For example, a first call with
     * uid 1001 opens "1001.db", and a following call with uid 2002 still returns the "1001.db"
     * instance until resetInstance clears it.
     */
    private static UserDbService getInstance(long uid) {
        synchronized (mInstanceLock) {
            if (mInstance == null) {
                String databaseName = uid + ".db";

                mInstance = new UserDbService(Environment.getAppContext(), databaseName, null, DbVersion);
            }

            return mInstance;
        }
    }

    /**
     * Closes the current instance through CoderHelper.close and clears the field, so the next
     * getCurrentUserInstance opens the file of whichever user is logged in then. This has to run
     * whenever the logged-in user changes, or the previous user's database keeps being served.
     */
    public static void resetInstance()
    {
        synchronized (mInstanceLock) {
            CoderHelper.close(mInstance);
            mInstance = null;
        }
    }
    // endregion Members

    // region Constructors
    private UserDbService(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // endregion Constructors

    // region Model


    public <T> void getModelByIdAsync(Class<T> tClass, int id, IAsyncCallback<T> callback) {
        // The table name is the model class's simple name in brackets, so this works only for
        // models whose class name equals a table name; for example, User.class queries [User]. The
        // brackets also let reserved words such as Group serve as table names.
        String sql = "select * from [" + tClass.getSimpleName() + "] where id = ?";
        firstOrDefaultAsync(tClass, sql, new Object[]{id}, callback);
    }

    // endregion Model

    // region User

    public void getUserByUidAsync(long uid, IAsyncCallback<User> callback) throws DbException { // 获取指定用户
        firstOrDefaultAsync(User.class, "select * from [User] where uid = ?", new Object[]{uid}, callback);
    }

    /**
     * The uids are joined into the statement text rather than bound, so uids 3 and 7 give "uid in
     * (3,7)"; passing no uids produces "in ()".
     */
    public void getUsersByUidsAsync(IAsyncCallback<List<User>> callback, Long... uid) throws DbException { // 获取多个用户
        String query = String.format("select * from [User] where uid in (%s)", TextUtils.join(",", uid));
        queryAsync(User.class, query, null, callback);
    }

    public void getUserByUserNameAsync(String userName, IAsyncCallback<User> callback) { // 获取指定用户
        firstOrDefaultAsync(User.class, "select * from [User] where userName = ?", new Object[]{userName}, callback);
    }

    public void getUserByJidAsync(String jid, IAsyncCallback<User> callback) { // 获取用户
        firstOrDefaultAsync(User.class, "select * from [User] where jid = ?", new Object[]{jid}, callback);
    }


    public void getUserListAsync(IAsyncCallback<List<User>> callback) { // 获取所有用户信息
        queryAsync(User.class, "select * from [User] order by userName", null, callback);
    }

    public void getDelUserByGid(long gid,IAsyncCallback<Void> callback) { // 删除指定班级用户
        // Deletes every User row whose groupsIdentity contains "[gid:". The opening bracket
        // anchors the match, so gid 12 matches an entry "[12:3]" but not "[112:3]". LIKE treats
        // only % and _ as wildcards, so the brackets are matched literally.
        execSQLAsync("delete from [User] where groupsIdentity " + "  like '%[" + gid + ":%'", new Object[0], callback);
    }

    /**
     * Selects only the uid column, which the helper returns as a list of Long with one entry per
     * User row.
     */
    public void getAllUserIdsAsync(IAsyncCallback<List<Long>> callback) {  // 获取所有用户UID
        queryAsync(Long.class, "select uid from [User]", null, callback);
    }

    /**
     * ids is inserted verbatim, so it must already be a comma-separated number list: "3,7" gives
     * "uid in (3,7)", and an empty string gives "in ()".
     */
    public void getUserListByIdsAsync(String ids, IAsyncCallback<List<User>> callback){
        queryAsync(User.class, "select * from [User] where uid in (" + ids + ")", null, callback);
    }

    public void getUserListByGroupIdAsync(long groupId, IAsyncCallback<List<User>> callback) { // 获取用户信息
        // Matches the group part "[groupId:" inside groupsIdentity, for example "[12:" for group 12.
        String groupSql = " groupsIdentity " + " like '%[" + groupId + ":%'";

        queryAsync(User.class, "select * from [User] where" + groupSql + " order by userName", null, callback);
    }

    public void getUserListByUserIdentityAsync(int userIdentity, IAsyncCallback<List<User>> callback) {
        // Matches ":identity]" anywhere in groupsIdentity, which is the identity half of any
        // "[group:identity]" entry. Identity 2 therefore matches "[12:2]" whatever the group,
        // while the leading colon keeps it from matching ":12]".
        String groupSql = " groupsIdentity " + "like '%:" + userIdentity + "]%'";
        String query = "select * from [User] where" + groupSql + " order by userName";
        queryAsync(User.class, query, null, callback);
    }

    public void getUserListByUserActivatedAsync(boolean activated, IAsyncCallback<List<User>> callback) { // 获取用户信息
        String sql = "select * from [User] where activated = ? order by userName";
        // The boolean is bound as 1 or 0, because that is how activated is compared in the table.
        queryAsync(User.class, sql, new Object[]{activated ? 1 : 0}, callback);
    }

    public void updateUserIconAsync(long uid, String icon, IAsyncCallback<Void> callback) { // 更新某个用户的头像
        // Each single-column update here binds the new value first and the key last, following the
        // placeholder order; a uid with no row changes nothing.
        String sql = "update [User] set icon=? where uid = ?";
        execSQLAsync(sql, new Object[]{icon, uid}, callback);
    }

    public void updateUserNameAsync(long uid, String userName, IAsyncCallback<Void> callback) { // 更新某个用户的用户名
        String sql = "update [User] set userName=? where uid = ?";
        execSQLAsync(sql, new Object[]{userName, uid}, callback);
    }

    public void deleteUserbyUidsAsync(IAsyncCallback<Void> callback, List<Long> uids){
        execSQLAsync(String.format("delete from [User] where uid in (%s)", TextUtils.join(",", uids)), new Object[0], callback);
    }
    // endregion User

    // region Group
    public void getGroupListAsync(IAsyncCallback<List<Group>> callback) { // 获取班级列表
        // Group is a SQL keyword, so the table name stays bracketed here and quoted in every other
        // Group statement.
        queryAsync(Group.class, "select * from [Group] order by nickName", null, callback);
    }

    public void getGroupIdListAsync(IAsyncCallback<List<Long>> callback) { // 获取班级ID列表
        // Uses the same nickName ordering as getGroupListAsync, so the ids come back in the same
        // sequence as the groups in that list.
        queryAsync(Long.class, "select gid from [Group] order by nickName", null, callback);
    }

    public void getGroupListByGroupTypeAsync(int groupType, IAsyncCallback<List<Group>> callback) { // 获取班级列表
        // Filters by groupType but keeps the nickName order used by the other group lists.
        queryAsync(Group.class, "select * from [Group] where groupType = ? order by nickName", new Object[]{groupType}, callback);
    }

    public void updateGroupAvatarAsync(long gid, String avatar, IAsyncCallback<Void> callback) { // 更新班级头像
        String sql = "update [Group] set avatar=? where gid = ?";
        execSQLAsync(sql, new Object[]{avatar, gid}, callback);
    }

    public void updateGroupNameAsync(long gid, String name, IAsyncCallback<Void> callback) { // 更新班级名称
        String sql = "update [Group] set nickName=? where gid = ?";
        execSQLAsync(sql, new Object[]{name, gid}, callback);
    }

    public void updateGroupSignAsync(long gid, String sign, IAsyncCallback<Void> callback) { // 更新班级签名
        String sql = "update [Group] set sign=? where gid = ?";
        execSQLAsync(sql, new Object[]{sign, gid}, callback);
    }

    public void updateGroupPoemAsync(long gid, String poemName, String poemContent, IAsyncCallback<Void> callback) { // 更新班级诗词
        // Both poem fields are written by one statement; the arguments follow the placeholders:
        // name, content, then gid.
        String sql = "update [Group] set poemName=?,poemContent=? where gid = ?";
        execSQLAsync(sql, new Object[]{poemName, poemContent, gid}, callback);
    }

    public void updateGroupPromiseAsync(long gid, String vow, IAsyncCallback<Void> callback) { // 更新班级誓言
        String sql = "update [Group] set vow=? where gid = ?";
        execSQLAsync(sql, new Object[]{vow, gid}, callback);
    }
    // endregion Group

    // region RecentContact
    public void getNewMessageCountAsync(IAsyncCallback<Integer> callback) {
        // Adds up the unread counts of all conversations. SQL sum over zero rows yields NULL
        // rather than 0, so an empty RecentContact table hands a null column to
        // firstOrDefaultAsync.
        String sql = "select sum(newMessageCount) from [RecentContact]";
        firstOrDefaultAsync(Integer.class, sql, null, callback);
    }

    public void getRecentContactListAsync(IAsyncCallback<List<RecentContact>> callback) {
        // The message insert methods store lastContactedTime in milliseconds, and this query lists
        // the newest conversations first.
        queryAsync(RecentContact.class, "select * from [RecentContact] order by lastContactedTime desc", null, callback);
    }

    public void getRecentContactListInMainPageAsync(IAsyncCallback<List<RecentContact>> callback) {
        // The first branch selects conversations with unread messages and the second those with
        // none, each ordered by lastContactedTime descending. union all keeps both sets without
        // removing duplicates. limit 10 applies to the combined result, not to each branch, so 12
        // unread conversations still give 10 rows.
        queryAsync(RecentContact.class, "select * from (select * from [RecentContact] where newMessageCount > 0 order by lastContactedTime desc) union all select * from (select * from [RecentContact] where newMessageCount = 0 order by lastContactedTime desc) limit 10", null, callback);
    }

    public void getRecentContactUnreadUidsAsync(IAsyncCallback<List<Long>> callback) {
        // Returns the contactIds of every conversation with a positive unread count, across all
        // contact types.
        queryAsync(Long.class, "select contactId from [RecentContact] where newMessageCount > 0", null, callback);
    }

    public void getRecentContactByContactIdAsync(final String contactId, IAsyncCallback<RecentContact> callback) {
        // Runs the private lookup inside startAsync. The match is on contactId alone, so if the
        // same id exists under two contactTypes, only the first row found is delivered.
        startAsync(new ISyncWrapper<RecentContact>() {
            @Override
            public RecentContact run() {
                return getRecentContactByContactId(contactId);
            }
        }, callback);
    }

    public void updateRecentContactNameAsync(RecentContact recentContact, IAsyncCallback<Void> callback) {
        // Matches on contactId without contactType, so every RecentContact row with that id gets
        // the new name. The table name can stay unbracketed here because RecentContact is not a
        // keyword.
        String sql = "update RecentContact set contactName=? where contactId=?";
        execSQLAsync(sql, new Object[]{recentContact.contactName, recentContact.contactId}, callback);
    }

    public void updateRecentContactIconAsync(RecentContact recentContact, IAsyncCallback<Void> callback) {
        String sql = "update RecentContact set icon=? where contactId=?";
        execSQLAsync(sql, new Object[]{recentContact.icon, recentContact.contactId}, callback);
    }

    /**
     * Removes the conversation summary first, then that conversation's stored messages, choosing
     * the message table by contactType: 0 clears private messages, 2 clears group messages
     * addressed to the group, and 1 clears publish messages from the account. Any other type
     * removes only the RecentContact row. All statements run one after another inside a single
     * startAsync body.
     */
    public void deleteRecentContactAsync(final int contactType, final String contactId, IAsyncCallback<Void> callback) {

        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {

                execSQL("delete from [RecentContact] where contactType = ? and contactId = ?", contactType, contactId);

                if (contactType == 0) {
                    // This delete drops messages received from the contact; the next one drops
                    // messages the current user sent to it, whose fromid is the user's own uid.
                    execSQL("delete from [PrivateChatMessage] where fromid = ?", contactId);
                    long appUid = AppService.getInstance().getCurrentUser().uid;
                    execSQL("delete from [PrivateChatMessage] where fromid = ? and toid = ?", appUid, contactId);
                }
                else if (contactType == 2) {
                    execSQL("delete from [GroupChatMessage] where toid = ?", contactId);
                }
                else if (contactType == 1) {
                    execSQL("delete from [PublishMessage] where fromid = ?", contactId);
                }
                return null;
            }
        }, callback);
    }

    public void updateRecentContactNewMessageCountAsync(int contactType, String contactId, int newMessageCount, IAsyncCallback<Void> callback) {
        // Sets the count to an absolute value rather than incrementing it; passing 0 resets the
        // conversation's unread count.
        String sql = "update [RecentContact] set newMessageCount=? where contactType = ? and contactId = ?";
        execSQLAsync(sql, new Object[]{newMessageCount, contactType, contactId}, callback);
    }

    /**
     * Same statement as the async variant, but run through a direct execSQL call instead of
     * execSQLAsync, and without taking mUpdateRecentContactLock.
     */
    public void updateRecentContactNewMessageCountSync(int contactType, String contactId, int newMessageCount) {

        execSQL("update [RecentContact] set newMessageCount=? where contactType = ? and contactId = ?", newMessageCount, contactType, contactId);
    }

    public void getContactTypeFromRecentContactAsync(long contactId, IAsyncCallback<List<Integer>> callback) {  // 获取联系人类型
        // Returns a list because the unique index on RecentContact covers (contactType,
        // contactId), so one contactId may appear once under each type.
        String sql = "select contactType from [RecentContact] where contactId = ?";
        queryAsync(Integer.class, sql, new Object[]{contactId}, callback);
    }


    // endregion RecentContact

    // region PrivateChatMessage
    public void getUMSGByIdAsync(long id, IAsyncCallback<PrivateChatMessage> callback) throws DbException { // 获取指定聊天消息
        firstOrDefaultAsync(PrivateChatMessage.class, "select * from [PrivateChatMessage] where id = ?", new Object[]{id}, callback);
    }

    /**
     * Looks a message up by sid, the key that updateUMSG(currentMsgSid, id, ts, ...) uses to find
     * a row before writing its id and ts.
     */
    public void getUMSGBySidAsync(long sid, IAsyncCallback<PrivateChatMessage> callback) throws DbException { // 获取指定聊天消息
        firstOrDefaultAsync(PrivateChatMessage.class, "select * from [PrivateChatMessage] where sid = ?", new Object[]{sid}, callback);
    }

    public PrivateChatMessage getUMSGBySid(long sid) { // 获取指定聊天消息
        // Synchronous counterpart of getUMSGBySidAsync; it returns the row directly from
        // firstOrDefault.
        return firstOrDefault(PrivateChatMessage.class, "select * from [PrivateChatMessage] where sid = ?", sid);
    }

    public void updateUMSG(long id, int stats, IAsyncCallback<Void> callback){ // 更新指定聊天消息状态
        // stats is keyed by id, while localStats in updateUMSGStats is keyed by sid, so this
        // update reaches a row only after the row has its id.
        execSQLAsync("update [PrivateChatMessage] set stats = ? where id = ?", new Object[]{stats, id}, callback);
    }

    public void updateUMSG(long currentMsgSid, long id, long ts, IAsyncCallback<Void> callback){ // 更新指定聊天消息的id和时间
        // Finds the row by its sid and writes the given id and timestamp; for example, sid 5 gets
        // id 900 and ts 120. The unique index on [id] means no other row may already hold that id.
        execSQLAsync("update [PrivateChatMessage] set id = ?,ts = ? where sid = ?", new Object[]{id, ts, currentMsgSid}, callback);
     }

    public void updateUMSGStats(long sid, int localStats, IAsyncCallback<Void> callback){
        // localStats is a separate column from stats and is keyed by sid, so it can be set before
        // the message has an id.
        execSQLAsync("update [PrivateChatMessage] set localStats = ? where sid = ?", new Object[]{localStats, sid}, callback);
    }

    /**
     * Applies to RecentContact the same steps that insertUMSGAsync takes after storing a message,
     * but does not write the message row. The first message for a contact creates its row. A later
     * message either advances the row or, if it is older than what the row already shows, only
     * raises the unread count.
     */
    public void updateUMSGRecentContact(final PrivateChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback){
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                //生成最近联系人
                String imText = MessageHelper.getImMessageText(newMsg);
                // contactId, name and icon describe the other party: the recipient when isSend is
                // true, the sender otherwise. name and icon stay null when the message carries no
                // User for that side, and the row is then written with nulls.
                String contactId = "";
                String name = null;
                String icon = null;
                User toUser = null;

                if (isSend) {
                    contactId = newMsg.to;
                    toUser = newMsg.toUser;
                } else {
                    contactId = newMsg.from;
                    toUser = newMsg.fromUser;
                }
                if (toUser != null) {
                    name = toUser.userName;
                    icon = toUser.icon;
                }

                // 更新最近联系人
                synchronized (mUpdateRecentContactLock) {
                    RecentContact recentContact;
                    // Holding the lock across the existence check and the insert or update stops
                    // two messages for the same new contact from both choosing the insert branch,
                    // as long as they go through methods that take this lock.
                    boolean isContainInRecent = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", new Object[]{0, contactId}) > 0;
                    if (!isContainInRecent) { // 首次插入主页
                        recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = icon;
                        recentContact.lastMessage = imText;
                        // The unread count starts at 1 only for a received message with
                        // isUpdateNewMessageCount set; sent messages and uncounted ones start at
                        // 0.
                        recentContact.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        // ts is in seconds and is scaled to milliseconds, so ts 120 becomes
                        // 120000; a ts of 0 or less falls back to the current clock time.
                        recentContact.lastContactedTime = newMsg.ts > 0 ? newMsg.ts * 1000L : new Date().getTime();
                        recentContact.contactType = 0;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = newMsg.id;
                        recentContact.lastMsgSid = newMsg.sid;
                        replaceModel(recentContact);
                    } else {
                        // With a server id, the comparison value is the stored max(lastMsgId);
                        // without one, it is the stored max(lastContactedTime). The variable holds
                        // whichever of the two applies.
                        long lastContactedTime = newMsg.id != 0 ? firstOrDefault(Integer.class, "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", 0, contactId) : firstOrDefault(Long.class, "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?", 0, contactId);
                        // A message counts as older only if the stored value is strictly greater.
                        // With stored lastMsgId 50, a new id 40 leaves the row alone apart from
                        // the unread increment, while id 50 or 60 rewrites it. Without an id, the
                        // stored time is compared with ts scaled to milliseconds.
                        if ((newMsg.id != 0 ? lastContactedTime > newMsg.id : lastContactedTime > newMsg.ts * 1000L)) { // 如果插入的为旧的消息，则不更改最近联系人，只增加未读条数
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 0, contactId);
                            }
                        } else {
                            String recentSql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend && isUpdateNewMessageCount) {
                                recentSql += ", newMessageCount=newMessageCount+1";
                            }
                            // The id branch writes lastMsgId and the other branch writes
                            // lastMsgSid. The arguments below choose their value the same way,
                            // which keeps the placeholders in order: name, icon, text, id or sid,
                            // time, type, contactId. The unread increment adds no placeholder.
                            recentSql += newMsg.id != 0 ? ", lastMsgId = ?" : ", lastMsgSid = ?";
                            recentSql += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(recentSql, name, icon, imText, newMsg.id != 0 ? newMsg.id : newMsg.sid, newMsg.ts > 0 ? newMsg.ts * 1000L : new Date().getTime(), 0, contactId);
                        }
                    }
                }
                return null;
            }
        }, callback);
    }

    /**
     * Stores the message through replaceModel before touching RecentContact, so the summary is
     * built only for a message already written; the steps after that match
     * updateUMSGRecentContact.
     */
    public void insertUMSGAsync(final PrivateChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                //先存入私信消息到数据库，存好了之后再生成最近联系人
                replaceModel(newMsg);

                //生成最近联系人
                String imText = MessageHelper.getImMessageText(newMsg);
                String contactId = "";
                String name = null;
                String icon = null;
                User toUser = null;

                if (isSend) {
                    contactId = newMsg.to;
                    toUser = newMsg.toUser;
                } else {
                    contactId = newMsg.from;
                    toUser = newMsg.fromUser;
                }
                if (toUser != null) {
                    name = toUser.userName;
                    icon = toUser.icon;
                }

                // 更新最近联系人
                synchronized (mUpdateRecentContactLock) {
                    RecentContact recentContact;
                    boolean isContainInRecent = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", new Object[]{0, contactId}) > 0;
                    if (!isContainInRecent) { // 首次插入主页
                        recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = icon;
                        recentContact.lastMessage = imText;
                        recentContact.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        recentContact.lastContactedTime = newMsg.ts > 0 ? newMsg.ts * 1000L : new Date().getTime();
                        recentContact.contactType = 0;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = newMsg.id;
                        recentContact.lastMsgSid = newMsg.sid;
                        replaceModel(recentContact);
                    } else {
                        long lastContactedTime = newMsg.id != 0 ? firstOrDefault(Integer.class, "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", 0, contactId) : firstOrDefault(Long.class, "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?", 0, contactId);
                        if ((newMsg.id != 0 ? lastContactedTime > newMsg.id : lastContactedTime > newMsg.ts * 1000L)) { // 如果插入的为旧的消息，则不更改最近联系人，只增加未读条数
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 0, contactId);
                            }
                        } else {
                            String recentSql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend && isUpdateNewMessageCount) {
                                recentSql += ", newMessageCount=newMessageCount+1";
                            }
                            recentSql += newMsg.id != 0 ? ", lastMsgId = ?" : ", lastMsgSid = ?";
                            recentSql += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(recentSql, name, icon, imText, newMsg.id != 0 ? newMsg.id : newMsg.sid, newMsg.ts > 0 ? newMsg.ts * 1000L : new Date().getTime(), 0, contactId);
                        }
                    }
                }
                return null;
            }
        }, callback);
    }

    /**
     * Loads messages in both directions with uid, oldest first by ts. It then attaches sender and
     * recipient User objects from one map of all users rather than querying once per message.
     */
    public void getUMSGListByUidAsync(final long uid, IAsyncCallback<List<PrivateChatMessage>> callback) { // 获取指定对话消息
        startAsync(new ISyncWrapper<List<PrivateChatMessage>>() {
            @Override
            public List<PrivateChatMessage> run() {
                List<PrivateChatMessage> privateChatMessages = query(PrivateChatMessage.class, User.class, "select * from [PrivateChatMessage] where fromid = ? or toid = ? order by ts", uid, uid);

                // 查询所有的用户，再根据users里面获取fromUser, toUser
                if (privateChatMessages != null && privateChatMessages.size() > 0) {
                    HashMap<Long, User> usersDict = getAllUserDict();
                    for (PrivateChatMessage msg : privateChatMessages) {
                        // from and to are stored as strings, and Long.valueOf throws
                        // NumberFormatException on anything non-numeric. Values of 0 or less are
                        // skipped, and a uid missing from the map leaves the user null.
                        if (Long.valueOf(msg.from) > 0) {
                            msg.fromUser = usersDict.get(Long.valueOf(msg.from));
                        }

                        if (Long.valueOf(msg.to) > 0) {
                            msg.toUser = usersDict.get(Long.valueOf(msg.to));
                        }
                    }

                }
                return privateChatMessages;
            }
        }, callback);
    }
    // endregion PrivateChatMessage

    // region GroupChatMessage
    public void getGMSGByIdAsync(long id, IAsyncCallback<GroupChatMessage> callback) throws DbException { // 获取指定聊天消息
        firstOrDefaultAsync(GroupChatMessage.class, "select * from [GroupChatMessage] where id = ?", new Object[]{id}, callback);
    }

    public void getGMSGBySidAsync(long sid, IAsyncCallback<GroupChatMessage> callback) throws DbException { // 获取指定聊天消息
        firstOrDefaultAsync(GroupChatMessage.class, "select * from [GroupChatMessage] where sid = ?", new Object[]{sid}, callback);
    }

    public GroupChatMessage getGMSGBySid(long sid) { // 获取指定聊天消息
        return firstOrDefault(GroupChatMessage.class, "select * from [GroupChatMessage] where sid = ?", sid);
    }

    public void updateGMSG(long id, int stats, IAsyncCallback<Void> callback) { // 更新指定聊天消息状态
        execSQLAsync("update [GroupChatMessage] set stats = ? where id = ?", new Object[]{stats, id}, callback);
    }

    public void updateGMSG(long currentMsgSid, long id, long ts, IAsyncCallback<Void> callback) { // 更新指定聊天消息的id和时间
        execSQLAsync("update [GroupChatMessage] set id = ?,ts = ? where sid = ?", new Object[]{id, ts, currentMsgSid}, callback);
    }

    public void updateGMSGStats(long sid, int localStats, IAsyncCallback<Void> callback) {
        execSQLAsync("update [GroupChatMessage] set localStats = ? where sid = ?", new Object[]{localStats, sid}, callback);
    }

    /**
     * Group counterpart of updateUMSGRecentContact, using contactType 2. contactId is always the
     * group id in newMsg.to in both directions, and name and icon come from newMsg.group. A
     * received message gets the sender's name as a prefix, so sender "T1" with text "hi" gives
     * "T1: hi". This reads newMsg.fromUser.userName without a null check, so fromUser must be set
     * when isSend is false.
     */
    public void updateGMSGRecentContact(final GroupChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback){
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                //生成最近联系人
                String contactId = "";
                String name = null;
                String icon = null;
                String imText = MessageHelper.getImMessageText(newMsg);

                contactId = newMsg.to;
                if (newMsg.group != null) {
                    name = newMsg.group.name;
                    icon = newMsg.group.image;
                }

                if (!isSend) {
                    imText = newMsg.fromUser.userName + ": " + imText;
                }

                // 更新最近联系人
                synchronized (mUpdateRecentContactLock) {
                    RecentContact recentContact;
                    // Same lock-guarded create-or-advance sequence as the private version, with
                    // every lookup and write scoped to contactType 2.
                    boolean isContainInRecent = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", new Object[]{2, contactId}) > 0;
                    if (!isContainInRecent) { // 首次插入主页
                        recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = icon;
                        recentContact.lastMessage = imText;
                        recentContact.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        recentContact.lastContactedTime = newMsg.ts > 0 ? newMsg.ts * 1000L : new Date().getTime();
                        recentContact.contactType = 2;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = newMsg.id;
                        recentContact.lastMsgSid = newMsg.sid;
                        replaceModel(recentContact);
                    } else {
                        long lastContactedTime = newMsg.id != 0 ? firstOrDefault(Integer.class, "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", 2, contactId) : firstOrDefault(Long.class, "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?", 2, contactId);
                        if ((newMsg.id != 0 ? lastContactedTime > newMsg.id : lastContactedTime > newMsg.ts * 1000L)) { // 如果插入的为旧的消息，则不更改最近联系人，只增加未读条数
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 2, contactId);
                            }
                        } else {
                            String recentSql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend && isUpdateNewMessageCount) {
                                recentSql += ", newMessageCount=newMessageCount+1";
                            }
                            recentSql += newMsg.id != 0 ? ", lastMsgId = ?" : ", lastMsgSid = ?";
                            recentSql += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(recentSql, name, icon, imText, newMsg.id != 0 ? newMsg.id : newMsg.sid, newMsg.ts > 0 ? newMsg.ts * 1000L : new Date().getTime(), 2, contactId);
                        }
                    }
                }
                return null;
            }
        }, callback);
    }


    /**
     * Writes the group message row first, then updates RecentContact exactly as
     * updateGMSGRecentContact does; the same non-null fromUser requirement applies to received
     * messages.
     */
    public void insertGMSGAsync(final GroupChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                //先存入群聊消息到数据库，存好了之后再生成最近联系人
                replaceModel(newMsg);

                //生成最近联系人
                String contactId = "";
                String name = null;
                String icon = null;
                String imText = MessageHelper.getImMessageText(newMsg);

                    contactId = newMsg.to;
                    if (newMsg.group != null) {
                        name = newMsg.group.name;
                        icon = newMsg.group.image;
                    }

                    if (!isSend) {
                        imText = newMsg.fromUser.userName + ": " + imText;
                    }

                // 更新最近联系人
                synchronized (mUpdateRecentContactLock) {
                    RecentContact recentContact;
                    boolean isContainInRecent = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", new Object[]{2, contactId}) > 0;
                    if (!isContainInRecent) { // 首次插入主页
                        recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = icon;
                        recentContact.lastMessage = imText;
                        recentContact.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        recentContact.lastContactedTime = newMsg.ts > 0 ? newMsg.ts * 1000L : new Date().getTime();
                        recentContact.contactType = 2;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = newMsg.id;
                        recentContact.lastMsgSid = newMsg.sid;
                        replaceModel(recentContact);
                    } else {
                        long lastContactedTime = newMsg.id != 0 ? firstOrDefault(Integer.class, "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", 2, contactId) : firstOrDefault(Long.class, "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?", 2, contactId);
                        if ((newMsg.id != 0 ? lastContactedTime > newMsg.id : lastContactedTime > newMsg.ts * 1000L)) { // 如果插入的为旧的消息，则不更改最近联系人，只增加未读条数
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 2, contactId);
                            }
                        } else {
                            String recentSql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend && isUpdateNewMessageCount) {
                                recentSql += ", newMessageCount=newMessageCount+1";
                            }
                            recentSql += newMsg.id != 0 ? ", lastMsgId = ?" : ", lastMsgSid = ?";
                            recentSql += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(recentSql, name, icon, imText, newMsg.id != 0 ? newMsg.id : newMsg.sid, newMsg.ts > 0 ? newMsg.ts * 1000L : new Date().getTime(), 2, contactId);
                        }
                    }
                }
                return null;
            }
        }, callback);
    }

    public void getGMSGListByGidAsync(String gid, IAsyncCallback<List<GroupChatMessage>> callback) { // 获取指定对话消息
        // The inner join returns a message only if its fromid matches a uid in User, so messages
        // from senders missing from that table are left out. The toid filter sits in the ON
        // clause, which for an inner join behaves the same as a WHERE condition.
        String query = "select cm.*,u.* from [GroupChatMessage] as cm inner join [User] as u on cm.toid = ? and cm.fromid = u.uid order by ts";
        queryAsync(GroupChatMessage.class, User.class, query, new Object[]{gid}, callback);
    }



    // endregion GroupChatMessage

    // region PublishMessage
    public void updatePMSG(long id, int stats, IAsyncCallback<Void> callback) { // 更新公众号消息状态
        // Changes only the message's stats column, located by id; no RecentContact count is
        // touched.
        execSQLAsync("update [PublishMessage] set stats = ? where id = ?", new Object[]{stats, id}, callback);
    }

    public void getPMSGByIdAsync(long id, IAsyncCallback<PublishMessage> callback) throws DbException { // 获取指定公众号消息
        firstOrDefaultAsync(PublishMessage.class, "select * from [PublishMessage] where id = ?", new Object[]{id}, callback);
    }

    /**
     * Only stores the row; unlike insertRealPMSGAsync, it leaves RecentContact unchanged.
     */
    public void insertPMSGAsync(final PublishMessage newMsg, IAsyncCallback<Void> callback) { // 插入公众号消息
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                replaceModel(newMsg);
                return null;
            }
        }, callback);
    }


    /**
     * Stores a ServiceChatMessage, then maintains the contactType 1 RecentContact row for its
     * sender. Ordering compares only the id argument with the stored max(lastMsgId), with no sid
     * fallback. Times come from createTime in seconds, scaled to milliseconds, or from the clock
     * when createTime is 0 or less.
     */
    public void insertRealPMSGAsync(final ServiceChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, final long id, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {

                replaceModel(newMsg); // 插入公众号消息

                // 更新最近联系人
                String imText = MessageHelper.getImMessageText(newMsg);
                // The numeric sender id becomes the string key, so fromUserId 88 gives "88".
                String contactId = "" + newMsg.fromUserId;
                String name = null;
                String icon = null;
                if (newMsg.fromUser != null) {
                    name = newMsg.fromUser.userName;
                    icon = newMsg.fromUser.icon;
                }

                synchronized (mUpdateRecentContactLock) {
                    boolean isContainInRecent = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", new Object[]{1, contactId}) > 0;
                    if (!isContainInRecent) { // 首次插入主页
                        RecentContact recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = icon;
                        recentContact.lastMessage = imText;
                        recentContact.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        recentContact.lastContactedTime = newMsg.createTime > 0 ? newMsg.createTime * 1000L : new Date().getTime();
                        recentContact.contactType = 1;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = id;
                        replaceModel(recentContact);
                    } else {
                        long lastContactedId = firstOrDefault(Integer.class, "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", 1, contactId);
                        // Strictly greater again: with stored lastMsgId 30, an id of 30 rewrites
                        // the row, while an id of 20 only raises the unread count of a counted
                        // received message.
                        if (lastContactedId > id) { // 如果插入的为旧的消息，则不更改最近联系人，只增加未读条数
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 1, contactId);
                            }
                        } else {
                            String recentContactSql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend && isUpdateNewMessageCount) {
                                recentContactSql += ", newMessageCount=newMessageCount+1";
                            }
                            recentContactSql += ", lastMsgId = ?";
                            recentContactSql += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(recentContactSql, name, icon, imText, id, newMsg.createTime > 0 ? newMsg.createTime * 1000L : new Date().getTime(), 1, contactId);
                        }
                    }
                }

                return null;
            }
        }, callback);
    }



    // endregion PublishMessage

    // region ChatGroup
    public void getChatGroupByGidAsync(long gid, IAsyncCallback<ChatGroup> callback) throws DbException { // 获取指定聊天会话
        firstOrDefaultAsync(ChatGroup.class, "select * from [ChatGroup] where gid = ?", new Object[]{gid}, callback);
    }

    public void getChatGroupsByGidsAsync(IAsyncCallback<List<ChatGroup>> callback, Long... gid) throws DbException { // 获取多个聊天会话
        String query = String.format("select * from [ChatGroup] where gid in (%s)", TextUtils.join(",", gid));
        queryAsync(ChatGroup.class, query, null, callback);
    }

    /**
     * Chains two deletes. Once the ChatGroup row is gone, deleteChatGroupMemberByGidAsync removes
     * the members and receives complete, so complete fires after both steps. An error in the first
     * step reaches complete as onComplete(null), and the members are then not deleted.
     */
    public void deleteChatGroupByGidAsync(final long gid, final IAsyncCallback<Void> complete) { // 删除指定聊天会话
        execSQLAsync("delete from [ChatGroup] where gid = ?", new Object[]{gid}, new IAsyncCallback<Void>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                complete.onComplete(null);
            }

            @Override
            public void onComplete(Void aVoid) {
                deleteChatGroupMemberByGidAsync(gid, complete);
            }
        });
    }

    public void deleteChatGroupsByGidsAsync(final IAsyncCallback<Void> complete, final Long... gids) { // 删除多个聊天会话
        // Same chaining for several groups. The gids are joined into the statement (4 and 9 give
        // "gid in (4,9)"), and the same array is passed on to the member delete.
        execSQLAsync(String.format("delete from [ChatGroup] where gid in (%s)", TextUtils.join(",", gids)), new Object[0], new IAsyncCallback<Void>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                complete.onComplete(null);
            }

            @Override
            public void onComplete(Void aVoid) {
                deleteChatGroupMembersByGidsAsync(complete, gids);
            }
        });
    }

    public void deleteChatGroupAndMsgByGidAsync(final long gid, IAsyncCallback<Void> callback) { // 删除指定聊天会话及其聊天信息
        // Removes a group conversation with four statements, in this order: its messages, its
        // contactType 2 RecentContact row, the ChatGroup row, then its members. Each is a separate
        // execSQL call inside one startAsync body.
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL("delete from [GroupChatMessage] where toid = ?", gid);
                execSQL("delete from [RecentContact] where contactType = ? and contactId = ?", 2, gid);
                execSQL("delete from [ChatGroup] where gid = ?", gid);
                execSQL("delete from [ChatGroupMember] where gid = ?", gid);
                return null;
            }
        }, callback);
    }
    // endregion ChatGroup

    // region ChatGroupMember
    public void getChatGroupMemberListAsync(long gid, IAsyncCallback<List<ChatGroup.ChatGroupMember>> callback) { // 获取指定会话用户
        queryAsync(ChatGroup.ChatGroupMember.class, "select * from [ChatGroupMember] where gid = ?", new Object[]{gid}, callback);
    }

    public List<ChatGroup.ChatGroupMember> getChatGroupMemberList(long gid) { // 获取指定会话用户
        // Synchronous version; it returns the member list directly from query.
        return query(ChatGroup.ChatGroupMember.class, "select * from [ChatGroupMember] where gid = ?", gid);
    }

    public void deleteChatGroupMemberByGidAsync(long gid, IAsyncCallback<Void> callback) { // 删除指定聊天会话的成员
        execSQLAsync("delete from [ChatGroupMember] where gid = ?", new Object[]{gid}, callback);
    }

    public void deleteChatGroupMembersByGidsAsync(IAsyncCallback<Void> callback,final Long... gids) { // 删除多个聊天会话的成员
        execSQLAsync(String.format("delete from [ChatGroupMember] where gid in (%s)", TextUtils.join(",", gids)), new Object[0], callback);
    }

    // endregion ChatGroupMember

    // region ChatGroupContact
    public void getChatGroupListAsync(IAsyncCallback<List<ChatGroup>> callback) {
        // The left join keeps every ChatGroup and leaves the RecentContact columns empty when the
        // group has no conversation row. It matches contactId to gid without checking contactType,
        // so any RecentContact row with that id joins. Results are sorted by group name.
        String query = "select dg.*,rc.* from [ChatGroup] as dg left join [RecentContact] as rc on dg.gid = rc.contactId order by dg.name";
        queryAsync(ChatGroup.class, RecentContact.class, query, null, callback);
    }
    // endregion ChatGroupContact

    // region PublishAccount
    public void getPublishAccountByPidAsync(long pid, IAsyncCallback<PublishAccount> callback) throws DbException { // 获取指定公众号
        firstOrDefaultAsync(PublishAccount.class, "select * from [PublishAccount] where pid = ?", new Object[]{pid}, callback);
    }

    public void getPublishAccountAsync(IAsyncCallback<List<PublishAccount>> callback) throws DbException { // 获取公众号
        queryAsync(PublishAccount.class, "select * from [PublishAccount]", null, callback);
    }

    public void getPublishAccountsByPidsAsync(IAsyncCallback<List<PublishAccount>> callback, Long... pids) throws DbException { // 获取多个公众号
        String query = String.format("select * from [PublishAccount] where pid in (%s)", TextUtils.join(",", pids));
        queryAsync(PublishAccount.class, query, null, callback);
    }
    // endregion PublishAccount

    // region ChatMessage
    public void updateChatMessageContentReadedAsync(ChatMessage chatMessage, IAsyncCallback<Void> callback) {
        // Chooses the table from the message's runtime class; any other ChatMessage type is
        // reported through CrashReport.postCatchedException.
        String tableName = null;
        if (chatMessage instanceof PrivateChatMessage) {
            tableName = "PrivateChatMessage";
        } else if (chatMessage instanceof GroupChatMessage) {
            tableName = "GroupChatMessage";
        } else {
            CrashReport.postCatchedException(new CrashReportException("不支持的msg type", new RuntimeException()));
        }
        String sql = String.format("update [%s] set content = ?,isReaded=? where id = ?", tableName);
        // Writes back the message's current raw content and read flag, locating the row by its
        // server id.
        execSQLAsync(sql, new Object[]{chatMessage.getRawContent(), chatMessage.isReaded, chatMessage.id}, callback);
    }

    /**
     * Maps contactType to a table and key column, as deleteRecentContactAsync does, and treats
     * stats 0 as unread. It returns the newest ids first, at most count of them; count 5 appends
     * "limit 0,5". For a contactType other than 0, 1 or 2, no query is issued and callback is
     * never called.
     */
    public void getUnreadIdsAsync(int contactType, String contactId, int count, IAsyncCallback<List<Long>> callback) throws DbException {
        String tableName = null;
        String contactName = null;
        if (contactType == 0) {
            tableName = "PrivateChatMessage";
            contactName = "fromid";
        } else if (contactType == 2) {
            tableName = "GroupChatMessage";
            contactName = "toid";
        } else if (contactType == 1) {
            tableName = "PublishMessage";
            contactName = "fromid";
        }

        if (tableName != null) {
            String sql = "select id from [" + tableName + "] where " + contactName + " = ? and stats = ? order by id desc limit 0," + count;
            queryAsync(Long.class, sql, new Object[]{contactId, 0}, callback);
        }
    }

    /**
     * Same as getUnreadIdsAsync without the limit, so every unread id for the contact comes back
     * newest first; an unknown contactType again issues no query and leaves callback uncalled.
     */
    public void getUnreadIdsSimpleAsync(int contactType, String contactId, int count, IAsyncCallback<List<Long>> callback) throws DbException {
        String tableName = null;
        String contactName = null;
        if (contactType == 0) {
            tableName = "PrivateChatMessage";
            contactName = "fromid";
        } else if (contactType == 2) {
            tableName = "GroupChatMessage";
            contactName = "toid";
        } else if (contactType == 1) {
            tableName = "PublishMessage";
            contactName = "fromid";
        }

        if (tableName != null) {
            String sql = "select id from [" + tableName + "] where " + contactName + " = ? and stats = ? order by id desc";
            queryAsync(Long.class, sql, new Object[]{contactId, 0}, callback);
        }
    }

    public void getUnreadCountAsync(String contactId, IAsyncCallback<Integer> callback) {
        // Reads newMessageCount by contactId alone, so when the same id exists under two contact
        // types, the first row found is used.
        firstOrDefaultAsync(Integer.class, "select newMessageCount from RecentContact where contactId = ?", new Object[]{contactId}, callback);
    }

    public int getUnreadCountSync(String contactId) {
        // Synchronous form; it returns the count directly from firstOrDefault.
        return firstOrDefault(Integer.class, "select newMessageCount from RecentContact where contactId = ?", contactId);
    }
    // endregion ChatMessage

    public void updateRecentContactNameIcon(final int contactType, final long gid, final String name, final String icon, IAsyncCallback<Void> callback) {
        // Sets name and icon on the one conversation row chosen by contactType and id. It takes
        // mUpdateRecentContactLock so it cannot interleave with the message methods that rewrite
        // the same columns.
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                synchronized (mUpdateRecentContactLock) {
                    execSQL("update [RecentContact] set contactName=?, icon=? where contactType = ? and contactId = ?", new Object[]{name, icon, contactType, gid});
                }
                return null;
            }
        }, callback);
    }

    // region Methods
    @Override
    protected int getDbVersion() {
        // Lets the base class read the same version the constructor was given.
        return DbVersion;
    }

    /**
     * Finds the createTime of the selectCount-th newest Topic in the group bound from topLimit,
     * using offset selectCount - 1; selectCount 50 reads the 50th newest. Topics created before
     * that time are then deleted. Nothing is deleted unless the returned time is positive.
     */
    private void deleteOldTopics(long topLimit, int selectCount) {
        long limitTime = firstOrDefault(long.class, "select createTime from [Topic] where groupId = ? order by createTime desc limit ?,1", topLimit, selectCount - 1);
        if (limitTime > 0)
            execSQL("delete from [Topic] where createTime < ?", limitTime);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Reads the creation statements from the assets file db_user_create.sql and runs them in
        // one transaction. If any statement throws, endTransaction runs without
        // setTransactionSuccessful, so the whole batch is rolled back and no partial schema
        // remains.
        LinkedList<String> sqls = getSqlsByAssets("db_user_create.sql");

        db.beginTransaction();
        try {
            for (String sql : sqls) {
                db.execSQL(sql);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Walks from oldVersion to newVersion one step at a time. Each case applies one migration and
     * increments oldVersion; break leaves only the switch, so the loop moves on to the next step.
     * Upgrading from 17 to 20 runs the 17, 18 and 19 steps in order. A version without a case,
     * such as anything below 12, returns at once and skips any later steps.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            while (oldVersion < newVersion) {
                switch (oldVersion) {
                    case 12: {
                        upgradeDbFromV12ToV13(db);
                        ++oldVersion;
                    }
                    break;
                    case 13: {
                        upgradeDbFromV13ToV14(db);
                        ++oldVersion;
                    }
                    break;
                    case 14: {
                        upgradeDbFromV14ToV15(db);
                        ++oldVersion;
                    }
                    break;
                    case 15: {
                        // 用户/会员/VIP等级修改
                        upgradeDbFromV15ToV16(db);
                        ++oldVersion;
                    }
                    break;
                    case 16: {
                        upgradeDbFromV16ToV17(db);
                        ++oldVersion;
                    }
                    break;
                    case 17: {
                        upgradeDbFromV17ToV18(db);
                        ++oldVersion;
                    }
                    break;
                    case 18: {
                        upgradeDbFromV18ToV19(db);
                        ++oldVersion;
                    }
                    break;
                    case 19: {
                        upgradeDbFromV19ToV20(db);
                        ++oldVersion;
                    }
                    break;

                    default:
                        return;
                }
            }
        } catch (Throwable e) {
            // Any failure is printed, announced with a toast posted to the main thread, and then
            // rethrown as a RuntimeException, so opening the database fails rather than carrying
            // on.
            e.printStackTrace();
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getAppContext(), "升级数据库失败，您可能无法正常使用APP！", Toast.LENGTH_SHORT).show();
                }
            });
            throw new RuntimeException(e);
        }
    }

    private void upgradeDbFromV12ToV13(SQLiteDatabase db) {
        // SQLite requires a non-null default when ADD COLUMN declares NOT NULL, which is why each
        // NOT NULL column added by these steps carries DEFAULT 0.
        db.execSQL("ALTER TABLE User ADD COLUMN isVipp INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Topic ADD COLUMN honorIconUrl VARCHAR(300)");
        db.execSQL("ALTER TABLE Topic ADD COLUMN authorIsVipp  INT NOT NULL DEFAULT 0");
    }

    private void upgradeDbFromV13ToV14(SQLiteDatabase db) {
        // Group is single-quoted because it is a keyword; SQLite reads a quoted keyword as a table
        // name where only an identifier can appear.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN banji INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN nianji INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN avatar VARCHAR(300)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN banner VARCHAR(300)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN sign NVARCHAR(100)");
    }

    private void upgradeDbFromV14ToV15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN poemName NVARCHAR(100)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN poemContent NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN vow NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songName NVARCHAR(100)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songLyric NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songContent VARCHAR(300)");
    }

    private void upgradeDbFromV15ToV16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'User' ADD COLUMN vipLevel INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'User' ADD COLUMN vippLevel INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Topic' ADD COLUMN authorVipLevel INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Topic' ADD COLUMN authorVippLevel INT NOT NULL DEFAULT 0");
    }

    private void upgradeDbFromV16ToV17(SQLiteDatabase db) {
        // teacherUid is NOT NULL with DEFAULT 0, so groups that already exist get 0, while
        // teacherUserName starts as NULL.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN teacherUid BIGINT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN teacherUserName NVARCHAR(50)");
    }

    private void upgradeDbFromV17ToV18(SQLiteDatabase db) {
        // ChatGroup
        db.execSQL("CREATE TABLE [ChatGroup] ([gid] BIGINT NOT NULL,[name] NVARCHAR(50) NOT NULL,[image] VARCHAR(255),[max_members] INT NOT NULL,[setting] BIGINT,[version] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_gid] ON [ChatGroup] ([gid])");

        // ChatGroupMember
        db.execSQL("CREATE TABLE [ChatGroupMember] ([id] INTEGER PRIMARY KEY,[gid] BIGINT NOT NULL,[uid] BIGINT NOT NULL,[nickname] NVARCHAR(128) NOT NULL,[permission] BIGINT)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_member] ON [ChatGroupMember] ([gid],[uid])");
        db.execSQL("CREATE INDEX [im_group_members] ON [ChatGroupMember] ([gid])");

        // PublishAccount
        db.execSQL("CREATE TABLE [PublishAccount] ([pid] BIGINT NOT NULL,[name] NVARCHAR(128) NOT NULL,[logo] VARCHAR(255),[introduction] TEXT)");
        db.execSQL("CREATE UNIQUE INDEX [im_publish_id] ON [PublishAccount] ([pid])");

        // PrivateChatMessage
        db.execSQL("CREATE TABLE [PrivateChatMessage] ([rawid] INTEGER PRIMARY KEY,[fromid] VARCHAR(128) NOT NULL,[toid] VARCHAR(128) NOT NULL,[id] BIGINT,[sid] BIGINT,[ts] INT NOT NULL,[stats] INT NOT NULL,[msg] TEXT,[isReaded] INT NOT NULL,[contentType] INT NOT NULL,[content] TEXT,[localStats] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_private_message_id] ON [PrivateChatMessage] ([id])");

        // GroupChatMessage
        db.execSQL("CREATE TABLE [GroupChatMessage] ([rawid] INTEGER PRIMARY KEY,[fromid] VARCHAR(128) NOT NULL,[toid] VARCHAR(128) NOT NULL,[id] BIGINT,[sid] BIGINT,[ts] INT NOT NULL,[stats] INT NOT NULL,[msg] TEXT,[gver] INT,[isReaded] INT NOT NULL,[contentType] INT NOT NULL,[content] TEXT,[localStats] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_message_id] ON [GroupChatMessage] ([id])");

        // PublishMessage
        db.execSQL("CREATE TABLE [PublishMessage] ([fromid] VARCHAR(128) NOT NULL,[id] BIGINT NOT NULL,[ts] INT NOT NULL,[stats] INT NOT NULL,[pmsgid] VARCHAR(255) NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_publish_message_id] ON [PublishMessage] ([id])");

        // RecentContact
        db.execSQL("DROP TABLE [RecentContact]");
        db.execSQL("DROP TABLE [DiscussGroup]");
        db.execSQL("DROP TABLE [SingleChatMessage]");
        db.execSQL("DROP TABLE [DiscussGroupChatMessage]");
        db.execSQL("CREATE TABLE [RecentContact] ([id] INTEGER PRIMARY KEY,[contactName] NVARCHAR(50),[icon] VARCHAR(300),[lastMessage] TEXT,[newMessageCount] INT NOT NULL,[lastContactedTime] BIGINT NOT NULL,[contactType] INT NOT NULL,[contactId] BIGINT NOT NULL, [lastMsgId] BIGINT NOT NULL, [lastMsgSid] BIGINT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [i_recentcontact_contact] ON [RecentContact] ([contactType],[contactId])");
    }

    private void upgradeDbFromV18ToV19(SQLiteDatabase db) {
        // Nullable and without a default, so groups that existed before version 19 read NULL here.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN defaultChatGroup BIGINT");
    }
    private void upgradeDbFromV19ToV20(SQLiteDatabase db) {
        // Both new columns are nullable and start as NULL for existing groups.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN upstreamid BIGINT");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN schoolid BIGINT");
    }
    /**
     * Builds a uid-keyed map from every User row; if two rows shared a uid, the later one would
     * replace the earlier. getUMSGListByUidAsync uses it to resolve message users in memory.
     */
    private HashMap<Long, User> getAllUserDict() {
        List<User> users = query(User.class, "select * from [User]");
        HashMap<Long, User> usersDict = new HashMap<>();
        for (User user : users) {
            usersDict.put(user.uid, user);
        }
        return usersDict;
    }

    /**
     * Returns the first DiscussGroup row whose jid matches, via firstOrDefault.
     */
    private DiscussGroup getDiscussGroupByJid(String jid) {
        return firstOrDefault(DiscussGroup.class, "select * from [DiscussGroup] where jid = ?", jid);
    }

    /**
     * Backs getRecentContactByContactIdAsync and returns the first row with that contactId,
     * whatever its contactType.
     */
    private RecentContact getRecentContactByContactId(String contactId) {
        return firstOrDefault(RecentContact.class, "select * from [RecentContact] where contactId = ?", contactId);
    }

    /**
     * Shared by every method that rewrites RecentContact from messages or names. As an instance
     * field, it serializes work only within one UserDbService; after resetInstance, a new instance
     * brings a new lock.
     */
    private Object mUpdateRecentContactLock = new Object();

    // endregion Methods
}

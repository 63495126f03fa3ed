// Stand-in for the chat part of the school API server: chat groups, IM sessions, public accounts, class contacts.
package com.welnoto.ischool.standin;

import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.SXIMMessage;

import java.io.InputStream;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/** Needs from the core ({@link Core}): register(path, handler) called with the session's uid and the request parameters, the seeded users and a class's pupils as the app's User JSON. */
public class ChatApi {
    private static final long PERMISSION_MBR_DEL = 1 << 3;
    private static final long PERMISSION_ADMIN = (1 << 16) - 1;
    private static final long PERMISSION_DEFAULT = 0x1 | 0x2 | 0x4 | 0x10 | 0x40 | 0x100 | 0x200;
    private static final int MAX_MEMBERS = 100;

    public interface Core {
        void register(String path, Handler handler);

        /** A seeded user, keys as the app's User fields (userName, icon...), or null. */
        JSONObject user(long uid);

        /** The pupils of a class, as users. */
        List<JSONObject> pupils(long groupId);
    }

    public interface Handler {
        JSONObject handle(long uid, Map<String, String> params) throws Exception;
    }

    private final Core mCore;
    private final ImServer mIm;
    private final Map<Long, JSONObject> mGroups = new ConcurrentHashMap<>();
    private final Map<String, Collection<String>> mGroupMembers;
    private final Map<Long, JSONObject> mPubAccounts = new ConcurrentHashMap<>();
    private final Map<Long, TreeMap<Long, JSONArray>> mPubMessages = new ConcurrentHashMap<>();
    private long mLastGid = 1000;
    private long mLastMid = 0;

    /**
     * @param groupMembers chat group id to member ids, the map given to the IM stand-in
     */
    public ChatApi(Core core, ImServer im, Map<String, Collection<String>> groupMembers) {
        mCore = core;
        mIm = im;
        mGroupMembers = groupMembers;
        core.register("/sxim/createGroupChat", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                return createGroup(uid, params);
            }
        });
        core.register("/sxim/getGroups", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                JSONArray groups = new JSONArray();
                for (JSONObject group : mGroups.values()) {
                    if (member(group, uid) != null) {
                        groups.put(group);
                    }
                }
                return ok().put("data", groups);
            }
        });
        Handler groupsById = new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                return ok().put("data", byIds(mGroups, params.get("gids")));
            }
        };
        core.register("/sxim/getGroupChatInfoByID", groupsById);
        core.register("/sxim/getGroupChatVersionByID", groupsById);
        core.register("/sxim/groupChatAddMember", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                return changeMembers(uid, params, true);
            }
        });
        core.register("/sxim/groupChatRemoveMember", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                return changeMembers(uid, params, false);
            }
        });
        core.register("/sxim/setGroupChat", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                JSONObject group = mGroups.get(Long.parseLong(params.get("gid")));
                if (group == null || member(group, uid) == null) {
                    return error("不是讨论组成员");
                }
                if (params.containsKey("name")) {
                    group.put("name", params.get("name"));
                }
                if (params.containsKey("image")) {
                    group.put("image", params.get("image"));
                }
                group.put("version", group.getInt("version") + 1);
                return ok().put("data", group);
            }
        });
        core.register("/sxim/getSessions", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                JSONArray packs = new JSONArray();
                for (SXIMMessage message : mIm.takeOffline(String.valueOf(uid))) {
                    packs.put(new JSONObject().put("t", message.target).put("v", 201603).put("d", fields(message)));
                }
                return ok().put("data", packs);
            }
        });
        core.register("/sxim/deleteSession", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                mIm.deleteSession(String.valueOf(uid), params.get("sessionId"));
                return ok();
            }
        });
        core.register("/mapi/getUserInfoBatchV2", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                JSONArray users = new JSONArray();
                for (long id : ids(params.get("uids"))) {
                    JSONObject user = mCore.user(id);
                    if (user != null) {
                        users.put(user);
                    }
                }
                return ok().put("list", users);
            }
        });
        core.register("/mapi_user/getClassChildInfoList", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                JSONArray childs = new JSONArray(mCore.pupils(Long.parseLong(params.get("groupId"))));
                return ok().put("data", new JSONObject().put("childs", childs));
            }
        });
        core.register("/sxim/getPubAccountInfoByID", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                return ok().put("data", byIds(mPubAccounts, params.get("pids")));
            }
        });
        core.register("/mapi/pubAccountMessages", new Handler() {
            @Override
            public JSONObject handle(long uid, Map<String, String> params) throws Exception {
                JSONObject list = new JSONObject();
                TreeMap<Long, JSONArray> messages = mPubMessages.get(Long.parseLong(params.get("account")));
                if (messages != null) {
                    String mid = params.get("mid");
                    Map<Long, JSONArray> older = mid == null || mid.isEmpty() ? messages.descendingMap()
                            : messages.headMap(Long.parseLong(mid), false).descendingMap();
                    int size = Integer.parseInt(params.get("size"));
                    for (Map.Entry<Long, JSONArray> entry : older.entrySet()) {
                        if (list.length() == size) {
                            break;
                        }
                        list.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                }
                return ok().put("list", list);
            }
        });
        try {
            seed();
        } catch (Exception e) {
            throw new RuntimeException("chat seed unreadable", e);
        }
        // Later groups take ids from the clock, so that a group made after a new start of the stand-in
        // is not one the app keeps in its storage, with that group's messages, from before.
        mLastGid = System.currentTimeMillis() / 1000L;
    }

    /**
     * The seed's chat groups (name, owner, members) and public accounts (pid, name, logo,
     * introduction, followers, posts: lists of messages, each minutesAgo old).
     */
    private void seed() throws Exception {
        JSONObject seed;
        try (InputStream in = ChatApi.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("chat");
        }
        JSONArray groups = seed.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray members = new JSONArray();
            for (int j = 0; j < group.getJSONArray("members").length(); j++) {
                members.put(new JSONObject().put("uid", group.getJSONArray("members").getLong(j)));
            }
            Map<String, String> params = new HashMap<>();
            params.put("name", group.getString("name"));
            params.put("members", members.toString());
            createGroup(group.getLong("owner"), params);
        }
        JSONArray accounts = seed.getJSONArray("pubAccounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            JSONArray followers = (JSONArray) account.remove("followers");
            JSONArray posts = (JSONArray) account.remove("posts");
            addPubAccount(account);
            for (int j = 0; j < posts.length(); j++) {
                JSONArray messages = posts.getJSONArray(j);
                for (int k = 0; k < messages.length(); k++) {
                    JSONObject message = messages.getJSONObject(k);
                    message.put("ts", System.currentTimeMillis() / 1000L - message.getLong("minutesAgo") * 60L);
                }
                publish(account.getLong("pid"), messages, followers);
            }
        }
    }

    /** A public account: pid, name, logo, introduction. */
    public void addPubAccount(JSONObject account) throws Exception {
        mPubAccounts.put(account.getLong("pid"), account);
        mPubMessages.put(account.getLong("pid"), new TreeMap<Long, JSONArray>());
    }

    /**
     * A public account's post: one or more messages (type, id, title, content, image, link, ts),
     * announced to the followers over IM.
     */
    public synchronized long publish(long pid, JSONArray messages, JSONArray followers) throws Exception {
        mPubMessages.get(pid).put(++mLastMid, messages);
        for (int i = 0; i < messages.length(); i++) {
            messages.getJSONObject(i).put("mid", String.valueOf(mLastMid));
        }
        PublishMessage message = new PublishMessage();
        message.from = String.valueOf(pid);
        message.pmsgid = String.valueOf(mLastMid);
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < followers.length(); i++) {
            uids.add(String.valueOf(followers.optLong(i)));
        }
        mIm.push(message, uids);
        return mLastMid;
    }

    /** The first message of the public accounts' post with that mid; null for none. */
    public JSONObject pubMessage(String mid) {
        for (TreeMap<Long, JSONArray> posts : mPubMessages.values()) {
            JSONArray messages = mid == null || !mid.matches("\\d+") ? null : posts.get(Long.parseLong(mid));
            if (messages != null) {
                return messages.optJSONObject(0);
            }
        }
        return null;
    }

    private synchronized JSONObject createGroup(long uid, Map<String, String> params) throws Exception {
        JSONObject group = new JSONObject().put("gid", ++mLastGid).put("name", params.get("name"))
                .put("image", params.containsKey("image") ? params.get("image") : "")
                .put("max_members", MAX_MEMBERS).put("setting", 0).put("version", 1)
                .put("members", new JSONArray().put(newMember(uid, PERMISSION_ADMIN)));
        JSONArray members = new JSONArray(params.get("members"));
        for (int i = 0; i < members.length(); i++) {
            long member = members.getJSONObject(i).getLong("uid");
            if (member(group, member) == null) {
                group.getJSONArray("members").put(newMember(member, PERMISSION_DEFAULT));
            }
        }
        mGroups.put(mLastGid, group);
        syncMembers(group);
        return ok().put("data", group);
    }

    /**
     * Any member may add; a member may always remove himself (leave), others only with the delete
     * right. The group goes when its last member leaves.
     */
    private synchronized JSONObject changeMembers(long uid, Map<String, String> params, boolean add) throws Exception {
        long gid = Long.parseLong(params.get("gid"));
        JSONObject group = mGroups.get(gid);
        JSONObject self = group != null ? member(group, uid) : null;
        if (self == null) {
            return error("不是讨论组成员");
        }
        JSONArray members = new JSONArray(params.get("members"));
        JSONArray current = group.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            long member = members.getJSONObject(i).getLong("uid");
            if (add && member(group, member) == null) {
                if (current.length() >= MAX_MEMBERS) {
                    return error("讨论组人数已满");
                }
                current.put(newMember(member, PERMISSION_DEFAULT));
            } else if (!add && member(group, member) != null) {
                if (member != uid && (self.getLong("permission") & PERMISSION_MBR_DEL) == 0) {
                    return error("没有删除成员的权限");
                }
                for (int j = 0; j < current.length(); j++) {
                    if (current.getJSONObject(j).getLong("uid") == member) {
                        current.remove(j);
                        break;
                    }
                }
            }
        }
        group.put("version", group.getInt("version") + 1);
        if (current.length() == 0) {
            mGroups.remove(gid);
        }
        syncMembers(group);
        return ok().put("data", group);
    }

    private JSONObject newMember(long uid, long permission) throws Exception {
        JSONObject user = mCore.user(uid);
        return new JSONObject().put("uid", uid).put("permission", permission)
                .put("nickname", user != null ? user.optString("userName") : "");
    }

    private static JSONObject member(JSONObject group, long uid) {
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.optJSONObject(i).optLong("uid") == uid) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    private void syncMembers(JSONObject group) {
        Collection<String> uids = new CopyOnWriteArraySet<>();
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            uids.add(String.valueOf(members.optJSONObject(i).optLong("uid")));
        }
        mGroupMembers.put(String.valueOf(group.optLong("gid")), uids);
    }

    /** An IM message as the JSON that IMPack reads under "d": its public fields with plain values. */
    private static JSONObject fields(SXIMMessage message) throws Exception {
        JSONObject json = new JSONObject();
        for (Field field : message.getClass().getFields()) {
            Object value = field.get(message);
            if (!Modifier.isStatic(field.getModifiers())
                    && (value instanceof String || value instanceof Number || value instanceof Boolean)) {
                json.put(field.getName(), value);
            }
        }
        return json;
    }

    private static List<Long> ids(String ids) {
        List<Long> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(Long.parseLong(id.trim()));
                }
            }
        }
        return list;
    }

    /** The known items among comma-separated ids. */
    private static JSONArray byIds(Map<Long, JSONObject> items, String ids) {
        JSONArray found = new JSONArray();
        for (long id : ids(ids)) {
            if (items.containsKey(id)) {
                found.put(items.get(id));
            }
        }
        return found;
    }

    private static JSONObject ok() {
        return reply(0, "ok");
    }

    private static JSONObject error(String message) {
        return reply(1, message);
    }

    private static JSONObject reply(int code, String message) {
        try {
            return new JSONObject().put("resultCode", code).put("resultMsg", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

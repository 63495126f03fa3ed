// Stand-in for the school server's account endpoints: login, user info, class list, update check, logout.
package com.welnoto.ischool.standin;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginApi implements ApiServer.Handler {
    private final ApiServer mServer;
    private final State mState;

    LoginApi(ApiServer server) {
        mServer = server;
        mState = server.state;
        server.route(this, "/mapi/login", "/mapi/getUserInfoV2", "/mapi/getGroupList", "/mapi/init",
                "/mapi/checkUpdate", "/mapi/logout", "/mapi/setPushToken");
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        switch (req.path) {
            case "/mapi/login":
                return login(req);
            case "/mapi/getUserInfoV2": {
                req.uid();
                JSONObject user = mState.publicUser(req.longParam("uid"));
                return user == null ? ApiServer.reply(1, "用户不存在") : ApiServer.ok(user);
            }
            case "/mapi/getGroupList":
                return groupList(req.uid());
            case "/mapi/init":
                return ApiServer.ok().put("ts", System.currentTimeMillis() / 1000);
            case "/mapi/checkUpdate":
                return ApiServer.ok(upgradeInfo(req.param("version")));
            case "/mapi/logout":
                mState.sessions.remove(req.session());
                return ApiServer.ok();
            default: // "/mapi/setPushToken"
                mState.pushTokens.put(req.uid(), req.param("service") + " " + req.param("token"));
                return ApiServer.ok();
        }
    }

    /**
     * The reply fills both LoginUser and ConfigInfo: the user's fields, suid, the hosts to use
     * (deploy) and the IM server's address.
     */
    private JSONObject login(ApiServer.Request req) throws Exception {
        JSONObject account = mState.userByMobile(req.param("username"));
        String password = account == null ? null : account.optString("password", null);
        if (password == null || !password.equals(req.param("password"))) {
            return ApiServer.reply(1, "用户名或密码错误");
        }
        long uid = account.getLong("uid");
        String token = UUID.randomUUID().toString().replace("-", "");
        mState.sessions.put(token, uid);
        req.exchange.getResponseHeaders().add("Set-Cookie", ApiServer.SESSION_COOKIE + "=" + token + "; Path=/");
        // the session is the domain's too: its hosts (sso., tv., www.) take it
        req.exchange.getResponseHeaders().add("Set-Cookie", ApiServer.SESSION_COOKIE + "=" + token + "; Path=/; Domain=." + ApiServer.DOMAIN);

        String base = mServer.getBaseUrl();
        JSONObject deploy = new JSONObject().put("api", base).put("att", base).put("app", base)
                .put("domain", ApiServer.DOMAIN).put("channel", 0);
        JSONObject reply = ApiServer.ok(mState.publicUser(uid)).put("suid", token).put("domain", ApiServer.DOMAIN)
                .put("deploy", deploy).put("imServerIp", mServer.imServerIp).put("imServerPort", mServer.imServerPort);
        JSONObject update = upgradeInfo(req.param("app_version"));
        if (mState.upgradeAtLogin && update.getBoolean("isLastVer")) {
            reply.put("update", update);
        }
        return reply;
    }

    /**
     * The user's groups as Group reads them: the school's for its manager (groupType 2), then the
     * teacher's classes; memberType 1 marks the manager and the head teacher.
     */
    private JSONObject groupList(long uid) throws Exception {
        JSONArray list = new JSONArray();
        if (mState.manages(uid, mState.school.getLong("gid"))) {
            list.put(new JSONObject().put("groupid", mState.school.getLong("gid")).put("cName", mState.school.getString("name"))
                    .put("nickName", mState.school.getString("name")).put("school", mState.school.getString("name"))
                    .put("groupType", 2).put("memberType", 1));
        }
        for (JSONObject group : mState.classesOf(uid)) {
            JSONObject head = mState.users.get(group.getLong("headTeacher"));
            JSONObject item = new JSONObject(group.toString());
            item.remove("headTeacher");
            item.remove("teachers");
            item.remove("pupils");
            list.put(item.put("groupType", 3)
                    .put("memberType", head.getLong("uid") == uid ? 1 : 2)
                    .put("upstreamid", mState.school.getLong("gid"))
                    .put("school", mState.school.getString("name"))
                    .put("classTeacher", new JSONObject().put("uid", head.getLong("uid"))
                            .put("username", head.getString("userName"))));
        }
        return ApiServer.ok().put("list", list);
    }

    /**
     * UpgradeInfo: isLastVer is true when the state offers a version other than the client's.
     */
    private JSONObject upgradeInfo(String clientVersion) throws Exception {
        if (mState.upgrade != null && !mState.upgrade.optString("version").equals(clientVersion)) {
            return new JSONObject(mState.upgrade.toString()).put("isLastVer", true)
                    .put("url", mServer.getBaseUrl() + mState.upgrade.getString("url"));
        }
        return new JSONObject().put("isLastVer", false).put("version", clientVersion).put("url", "");
    }
}

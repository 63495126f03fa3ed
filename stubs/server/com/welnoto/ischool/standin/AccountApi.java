// Stand-in for the school server's account, school-page and children endpoints: profile, avatar and
// password, SMS codes, home pages, school showcase, safety feeds, class members, a parent's children,
// the offered update's package.
package com.welnoto.ischool.standin;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi implements ApiServer.Handler {
    private static final String NOTIFY = "/ischoolapi/getNotify/";
    private static final String PAGES = "/deploy/html/";
    private static final String ACTIVITY_PAGE = "/webview/activity/";
    private static final String DOWNLOAD = "/download/";
    private static final String MY_ACTIVITIES = "/webview/webview_login/activities/index/mactivity";
    private final ApiServer mServer;
    private final State mState;
    private final Random mRandom = new Random();

    AccountApi(ApiServer server) {
        mServer = server;
        mState = server.state;
        server.route(this, "/mapi/setUserInfo", "/mapi/setAvatar", "/mapi/getSMSVerifyCode", "/mapi/resetPasswordSMS",
                "/mapi/resetPassword", "/mapi/getUserHomeInfo", "/mapi/getUserTopicList", "/mapi_school/getSchoolList",
                "/ischoolapi/getSwitchStatus", "/ischoolapi/setSwitchStatus", "/api_group/getUserSchoolList",
                "/api_actions/getActions", "/mcmanage/getClassMemberList", "/mcmanage/sendJoinClassInvite",
                "/mcmanage/removeClassMember", "/mapi_user/getSxActivityList", "/mapi_user/getChildInfoList",
                "/mapi_user/getChildInfoDetail", "/mapi_user/setChildInfo", "/mapi_user/exitClass",
                "/ischoolapi/getIdentifyImage", "/ischoolapi/setIdentifyImage", "/ischoolapi/getRegister",
                "/ischoolapi/setRegister", "/mapi_user/getChildChargeHistory", MY_ACTIVITIES);
        server.routePrefix(this, NOTIFY);
        server.routePrefix(this, PAGES);
        server.routePrefix(this, ACTIVITY_PAGE);
        server.routePrefix(this, DOWNLOAD);
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        if (req.path.startsWith(DOWNLOAD)) {
            // The offered version's installer: a stand-in package, not a real one. A HEAD request
            // (the downloader asks for the length first) gets the length alone.
            byte[] body = ("stand-in package " + req.path.substring(DOWNLOAD.length())).getBytes(StandardCharsets.UTF_8);
            if (req.exchange.getRequestMethod().equals("HEAD")) {
                req.exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                req.exchange.sendResponseHeaders(200, -1);
            } else {
                req.send(200, "application/vnd.android.package-archive", body);
            }
            return null;
        }
        if (req.path.startsWith(PAGES) || req.path.startsWith(ACTIVITY_PAGE) || req.path.equals(MY_ACTIVITIES)) {
            return page(req);
        }
        if (req.path.startsWith(NOTIFY)) {
            // NOTIFY{offset}/{size}?classify=safety|moment
            req.uid();
            String[] range = req.path.substring(NOTIFY.length()).split("/");
            JSONArray list = new JSONArray();
            for (int i = 0; i < mState.ischoolNotifies.length(); i++) {
                JSONObject notify = mState.ischoolNotifies.getJSONObject(i);
                if (notify.getString("classify").equals(req.param("classify"))) {
                    list.put(new JSONObject(notify.toString()).put("image", absolute(notify.getString("image"))));
                }
            }
            return ApiServer.ok().put("list", slice(list, Integer.parseInt(range[0]), Integer.parseInt(range[1])));
        }
        switch (req.path) {
            case "/mapi/setUserInfo":
                return setUserInfo(req);
            case "/mapi/setAvatar": {
                JSONObject user = mState.users.get(req.uid());
                if (req.body.length == 0) {
                    return ApiServer.reply(1, "图片为空");
                }
                ApiServer.Part file = new ApiServer.Part();
                file.fileName = "avatar.jpg";
                file.contentType = "image/jpeg";
                file.data = req.body;
                String url = AttachmentApi.url(mServer, AttachmentApi.put(mState, file));
                user.put("icon", url);
                return ApiServer.ok().put("avatar", url);
            }
            case "/mapi/getSMSVerifyCode": {
                long uid = req.uid();
                String mobile = req.param("mobile");
                if (mobile == null) {
                    return ApiServer.reply(1, "请输入手机号码");
                }
                JSONObject owner = mState.userByMobile(mobile);
                if (owner != null) {
                    return ApiServer.reply(1, owner.getLong("uid") == uid ? "这是您现在绑定的手机号" : "该手机号已绑定其他账号");
                }
                mState.mobileCodes.put(mobile, sendSms(mobile));
                return ApiServer.ok();
            }
            case "/mapi/resetPasswordSMS": {
                String mobile = req.param("mobile");
                if (mState.userByMobile(mobile) == null) {
                    return ApiServer.reply(1, "该手机号未注册");
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                mState.resetCodes.put(id, new String[] {mobile, sendSms(mobile)});
                return ApiServer.ok().put("id", id);
            }
            case "/mapi/resetPassword": {
                String[] sent = mState.resetCodes.get(req.param("id"));
                if (sent == null || !sent[1].equals(req.param("code"))) {
                    return ApiServer.reply(1, "验证码错误");
                }
                mState.userByMobile(sent[0]).put("password", req.param("newPassword"));
                mState.resetCodes.remove(req.param("id"));
                return ApiServer.ok();
            }
            case "/mapi/getUserHomeInfo": {
                long me = req.uid();
                long uid = req.longParam("uid");
                JSONObject user = mState.publicUser(uid);
                if (user == null) {
                    return ApiServer.reply(1, "用户不存在");
                }
                int visits = mState.homeVisits.containsKey(uid) ? mState.homeVisits.get(uid) : 0;
                if (uid != me) {
                    mState.homeVisits.put(uid, ++visits);
                }
                JSONArray navigations = new JSONArray()
                        .put(new JSONObject().put("name", "访客").put("count", visits))
                        .put(new JSONObject().put("name", "话题").put("count", topicsOf(uid).length()));
                return ApiServer.ok().put("userInfo", user).put("navigationList", navigations);
            }
            case "/mapi/getUserTopicList": {
                req.uid();
                int size = req.intParam("pageSize");
                return ApiServer.ok().put("list", slice(topicsOf(req.longParam("uid")), req.intParam("pageIndex") * size, size));
            }
            case "/mapi_school/getSchoolList": {
                req.uid();
                JSONArray list = new JSONArray();
                for (int i = 0; i < mState.schoolPages.length(); i++) {
                    JSONObject school = new JSONObject(mState.schoolPages.getJSONObject(i).toString())
                            .put("name", mState.school.getString("name"));
                    JSONArray navigations = school.getJSONArray("navigations");
                    for (int j = 0; j < navigations.length(); j++) {
                        JSONObject navigation = navigations.getJSONObject(j);
                        navigation.put("uri", absolute(navigation.getString("uri")));
                    }
                    list.put(school);
                }
                return ApiServer.ok().put("list", list);
            }
            case "/ischoolapi/getSwitchStatus": {
                req.uid();
                String status = mState.switchStatus.get(req.param("deviceId"));
                return ApiServer.ok().put("data", new JSONObject().put("ischool", status == null ? "on" : status));
            }
            case "/ischoolapi/setSwitchStatus": {
                req.uid();
                String status = req.param("ischool");
                if (!"on".equals(status) && !"off".equals(status)) {
                    return ApiServer.reply(1, "参数错误");
                }
                mState.switchStatus.put(req.param("deviceId"), status);
                return ApiServer.ok();
            }
            case "/api_group/getUserSchoolList": {
                JSONArray list = new JSONArray();
                if (!mState.classesOf(req.uid()).isEmpty()) {
                    list.put(new JSONObject().put("groupId", mState.school.getLong("gid"))
                            .put("className", mState.school.getString("name")));
                }
                return ApiServer.ok().put("list", list);
            }
            case "/api_actions/getActions": {
                // "type" carries the page size (12), "start" the offset
                req.uid();
                JSONArray list = new JSONArray();
                for (int i = 0; i < mState.congestionActions.length(); i++) {
                    JSONObject action = mState.congestionActions.getJSONObject(i);
                    if (action.getLong("sid") == req.longParam("sid")) {
                        list.put(new JSONObject(action.toString()).put("id", i + 1).put("image", absolute(action.getString("image"))));
                    }
                }
                return ApiServer.ok().put("list", slice(list, req.intParam("start"), req.intParam("type")));
            }
            case "/mcmanage/getClassMemberList":
            case "/mcmanage/sendJoinClassInvite":
            case "/mcmanage/removeClassMember":
                return classMembers(req);
            case "/mapi_user/getSxActivityList": {
                req.uid();
                JSONArray events = new JSONArray();
                for (int i = 0; i < mState.schoolActivities.length(); i++) {
                    events.put(new JSONObject(mState.schoolActivities.getJSONObject(i).toString())
                            .put("targetUri", mServer.getBaseUrl() + ACTIVITY_PAGE + i));
                }
                int size = req.intParam("pageSize");
                return ApiServer.ok().put("events", slice(events, req.intParam("pageIndex") * size, size))
                        .put("totalRecordCount", events.length());
            }
            default:
                return children(req);
        }
    }

    /**
     * Only the fields sent are changed; a wrong old password or SMS code changes nothing.
     */
    private JSONObject setUserInfo(ApiServer.Request req) throws Exception {
        JSONObject user = mState.users.get(req.uid());
        String oldPassword = req.param("passwordOld");
        if (oldPassword != null && !oldPassword.equals(user.optString("password"))) {
            return ApiServer.reply(1, "原密码不正确");
        }
        String mobile = req.param("mobile");
        if (mobile != null) {
            JSONObject owner = mState.userByMobile(mobile);
            if (owner != null && owner != user) {
                return ApiServer.reply(1, "该手机号已绑定其他账号");
            }
            String code = mState.mobileCodes.get(mobile);
            if (code == null || !code.equals(req.param("verifycode"))) {
                return ApiServer.reply(1, "验证码错误");
            }
            mState.mobileCodes.remove(mobile);
            user.put("mobile", mobile);
        }
        if (req.param("realname") != null) {
            user.put("userName", req.param("realname"));
        }
        if (req.param("passwordNew") != null) {
            user.put("password", req.param("passwordNew"));
        }
        if (req.param("sex") != null) {
            user.put("gender", req.intParam("sex"));
        }
        if (req.param("sign") != null) {
            user.put("signature", req.param("sign"));
        }
        return ApiServer.ok();
    }

    /**
     * A class's members are the parents of its pupils; the teachers of the class may list them and
     * invite the inactive ones, the head teacher may remove one (the parent leaves the class).
     */
    private JSONObject classMembers(ApiServer.Request req) throws Exception {
        long uid = req.uid();
        JSONObject group = mState.group(req.longParam("groupId"));
        if (group == null || !State.contains(group.optJSONArray("teachers"), uid)) {
            return ApiServer.reply(1, "您不是该班的老师");
        }
        JSONArray pupils = group.getJSONArray("pupils");
        long memberId = req.longParam("memberId");
        if (req.path.endsWith("/getClassMemberList")) {
            JSONArray list = new JSONArray();
            int activated = 0;
            for (int i = 0; i < pupils.length(); i++) {
                JSONObject pupil = mState.users.get(pupils.getLong(i));
                JSONArray parents = pupil.getJSONArray("parents");
                for (int j = 0; j < parents.length(); j++) {
                    JSONObject parent = mState.users.get(parents.getLong(j));
                    activated += parent.optBoolean("activated") ? 1 : 0;
                    list.put(new JSONObject().put("studentName", pupil.getString("userName"))
                            .put("parentId", parent.getLong("uid")).put("parentName", parent.getString("userName"))
                            .put("isActivated", parent.optBoolean("activated")));
                }
            }
            return ApiServer.ok().put("activatedCount", activated).put("inactiveCount", list.length() - activated)
                    .put("list", list);
        }
        if (req.path.endsWith("/removeClassMember") && group.getLong("headTeacher") != uid) {
            return ApiServer.reply(1, "只有班主任可以移出成员");
        }
        boolean found = false;
        for (int i = 0; i < pupils.length(); i++) {
            JSONArray parents = mState.users.get(pupils.getLong(i)).getJSONArray("parents");
            for (int j = parents.length() - 1; j >= 0; j--) {
                if (parents.getLong(j) != memberId) {
                    continue;
                }
                found = true;
                if (req.path.endsWith("/removeClassMember")) {
                    parents.remove(j);
                }
            }
        }
        if (!found) {
            return ApiServer.reply(1, "该成员不在本班");
        }
        if (req.path.endsWith("/sendJoinClassInvite")) {
            JSONObject parent = mState.users.get(memberId);
            if (parent.optBoolean("activated")) {
                return ApiServer.reply(1, "该成员已激活");
            }
            System.out.println("stand-in SMS to " + parent.optString("mobile") + ": 邀请您加入" + group.getString("cName"));
        }
        return ApiServer.ok();
    }

    /**
     * A parent's own children: list, detail, name and avatar, leaving a class, face images, the
     * safe-campus registration (avatar, student number, card) and the payments.
     */
    private JSONObject children(ApiServer.Request req) throws Exception {
        long me = req.uid();
        if (req.path.equals("/mapi_user/getChildInfoList") || req.path.equals("/ischoolapi/getRegister")) {
            JSONArray list = new JSONArray();
            for (JSONObject child : mState.children.values()) {
                if (!State.contains(child.getJSONArray("parents"), me)) {
                    continue;
                }
                JSONArray classes = new JSONArray();
                JSONArray schools = child.getJSONArray("school");
                for (int i = 0; i < schools.length(); i++) {
                    JSONObject school = schools.getJSONObject(i);
                    JSONArray own = school.getJSONArray("classes");
                    for (int j = 0; j < own.length(); j++) {
                        classes.put(new JSONObject().put("groupid", own.getJSONObject(j).getLong("groupid"))
                                .put("cName", own.getJSONObject(j).getString("fullName")));
                    }
                    if (req.path.equals("/ischoolapi/getRegister")) {
                        list.put(new JSONObject().put("uid", child.getLong("uid")).put("sid", school.getLong("schoolId"))
                                .put("username", child.getString("username")).put("image", school.getString("image"))
                                .put("stuNum", school.getString("stuNum")).put("cardnum", school.getString("cardNum")));
                    }
                }
                if (req.path.equals("/mapi_user/getChildInfoList")) {
                    list.put(new JSONObject().put("uid", child.getLong("uid")).put("username", child.getString("username"))
                            .put("icon", child.getString("avatar")).put("avatar", child.getString("avatar"))
                            .put("ownClasses", classes));
                }
            }
            return ApiServer.ok().put("list", list);
        }
        String uid = req.param(req.params.containsKey("userId") ? "userId" : req.params.containsKey("memberId") ? "memberId" : "uid");
        JSONObject child = uid == null ? null : mState.children.get(Long.parseLong(uid));
        if (child == null || !State.contains(child.getJSONArray("parents"), me)) {
            return ApiServer.reply(1, "没有这个孩子");
        }
        JSONArray schools = child.getJSONArray("school");
        switch (req.path) {
            case "/mapi_user/getChildInfoDetail": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < schools.length(); i++) {
                    JSONObject school = new JSONObject(schools.getJSONObject(i).toString());
                    school.remove("charges");
                    list.put(school.put("schoolName", mState.school.getString("name")));
                }
                return ApiServer.ok().put("username", child.getString("username")).put("avatar", child.getString("avatar"))
                        .put("school", list);
            }
            case "/mapi_user/setChildInfo":
                if (req.param("realName") != null) {
                    child.put("username", req.param("realName"));
                }
                if (!req.files.isEmpty()) {
                    child.put("avatar", AttachmentApi.url(mServer, AttachmentApi.put(mState, req.files.get(0))));
                }
                return ApiServer.ok();
            case "/mapi_user/exitClass":
                for (int i = 0; i < schools.length(); i++) {
                    JSONArray classes = schools.getJSONObject(i).getJSONArray("classes");
                    for (int j = 0; j < classes.length(); j++) {
                        if (classes.getJSONObject(j).getLong("groupid") == req.longParam("groupId")) {
                            classes.remove(j);
                            return ApiServer.ok();
                        }
                    }
                }
                return ApiServer.reply(1, "孩子不在该班级");
            case "/ischoolapi/getIdentifyImage":
                return ApiServer.ok().put("data", new JSONObject().put("list", child.getJSONArray("identifyImages")));
            case "/ischoolapi/setIdentifyImage": {
                String image = imageUrl(req.param("image"));
                if (image == null) {
                    return ApiServer.reply(1, "图片不存在");
                }
                int angle = req.intParam("angle");
                JSONArray images = child.getJSONArray("identifyImages");
                JSONObject model = null;
                for (int i = 0; i < images.length(); i++) {
                    if (images.getJSONObject(i).getInt("angle") == angle) {
                        model = images.getJSONObject(i);
                    }
                }
                if (model == null) {
                    model = new JSONObject().put("angle", angle).put("angle_name", angleName(angle)).put("history", new JSONArray());
                    images.put(model);
                }
                if (model.has("current")) {
                    model.getJSONArray("history").put(model.get("current"));
                }
                model.put("current", new JSONObject().put("image", image).put("status", 0)
                        .put("ts", System.currentTimeMillis() / 1000));
                return ApiServer.ok();
            }
            default: {
                // setRegister and getChildChargeHistory: one school of the child
                JSONObject school = null;
                long sid = req.longParam(req.params.containsKey("sid") ? "sid" : "schoolId");
                for (int i = 0; i < schools.length(); i++) {
                    if (schools.getJSONObject(i).getLong("schoolId") == sid) {
                        school = schools.getJSONObject(i);
                    }
                }
                if (school == null) {
                    return ApiServer.reply(1, "孩子不在该学校");
                }
                if (req.path.equals("/mapi_user/getChildChargeHistory")) {
                    JSONArray charges = school.getJSONArray("charges");
                    int size = req.intParam("pageSize");
                    return ApiServer.ok().put("list", slice(charges, req.intParam("pageIndex") * size, size))
                            .put("totalRecordCount", charges.length());
                }
                if (req.param("image") == null && req.param("stuNum") == null && req.param("cardnum") == null) {
                    return ApiServer.reply(1, "没有要登记的信息");
                }
                if (req.param("image") != null) {
                    String image = imageUrl(req.param("image"));
                    if (image == null) {
                        return ApiServer.reply(1, "图片不存在");
                    }
                    school.put("image", image);
                }
                if (req.param("stuNum") != null) {
                    school.put("stuNum", req.param("stuNum"));
                }
                if (req.param("cardnum") != null) {
                    school.put("cardNum", req.param("cardnum"));
                }
                return ApiServer.ok();
            }
        }
    }

    /**
     * The deploy pages of the settings and the campus activity pages, as html.
     */
    private JSONObject page(ApiServer.Request req) throws Exception {
        String text = null;
        if (req.path.startsWith(PAGES)) {
            text = mState.deployPages.optString(req.path.substring(PAGES.length()), null);
        } else if (req.path.equals(MY_ACTIVITIES)) {
            // joining happens on the activities' own pages, which the stand-in doesn't take
            text = "我的活动：还没有参加的活动。";
        } else {
            int index = Integer.parseInt(req.path.substring(ACTIVITY_PAGE.length()));
            if (index < mState.schoolActivities.length()) {
                JSONObject event = mState.schoolActivities.getJSONObject(index);
                text = event.getString("name") + "：" + event.getString("summary");
            }
        }
        if (text == null) {
            req.send(404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
        } else {
            String html = "<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>";
            req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    /**
     * Sends the "SMS": a new six-digit code, printed for the person using the start.
     */
    private String sendSms(String mobile) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        System.out.println("stand-in SMS to " + mobile + ": verification code " + code);
        return code;
    }

    /**
     * The user's topics, newest first, as Topic reads them: the stored topic (id, author, createTs
     * in milliseconds, attach with images, audios and videos) with its attachments as "attachs".
     */
    private JSONArray topicsOf(long uid) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = mState.topics.size() - 1; i >= 0; i--) {
            JSONObject topic = mState.topics.get(i);
            if (topic.optLong("author") != uid) {
                continue;
            }
            JSONArray attachs = new JSONArray();
            JSONObject attach = topic.optJSONObject("attach");
            String[] kinds = {"images", "audios", "videos"};
            int[] types = {1, 2, 4};
            for (int k = 0; attach != null && k < kinds.length; k++) {
                JSONArray items = attach.optJSONArray(kinds[k]);
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    attachs.put(new JSONObject().put("attachType", types[k]).put("url", item.getString("url"))
                            .put("duration", item.optInt("duration")));
                }
            }
            list.put(new JSONObject().put("topicid", topic.getLong("id")).put("topicType", topic.optInt("topicType"))
                    .put("content", topic.optString("content")).put("ts", topic.optLong("createTs") / 1000)
                    .put("showStyle", 1).put("attachs", attachs));
        }
        return list;
    }

    /**
     * An uploaded file's address from its address or its attachment id; null for an unknown id.
     */
    private String imageUrl(String image) {
        if (image != null && image.startsWith("http")) {
            return image;
        }
        return image != null && mState.attachments.containsKey(image) ? AttachmentApi.url(mServer, image) : null;
    }

    private String absolute(String uri) {
        return uri.startsWith("/") ? mServer.getBaseUrl() + uri : uri;
    }

    private static String angleName(int angle) {
        switch (angle) {
            case 13:
                return "正脸";
            case 3:
                return "正脸二";
            case 5:
                return "右侧脸";
            default:
                return "左侧脸";
        }
    }

    private static JSONArray slice(JSONArray all, int from, int count) throws Exception {
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < all.length() && page.length() < count; i++) {
            page.put(all.get(i));
        }
        return page;
    }
}

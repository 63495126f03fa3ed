// Stand-in for the school server's class circle: topics (circle, notices, homework, honors, sign-ins,
// school ethos) with likes and comments, sign-in, honors and their statistics page, activities, and the
// face recognition server.
package com.welnoto.ischool.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class CircleApi implements ApiServer.Handler {
    private static final String PRAISE = "/mapi/praise/";
    private static final String DELETE = "/mapi/deleteTopic/";
    private static final String COMMENT = "/mapi/comment/";
    private static final String ICON = "/standin/icon/";
    private static final String ATTACHMENT = "/attachment/get/";
    private static final String STATISTICS = "/webview/webview_login/moralEducation/index/moralEducation";
    private final ApiServer mServer;
    private final State mState;
    private final String mRecognition;

    CircleApi(ApiServer server) {
        mServer = server;
        mState = server.state;
        mRecognition = "/" + mState.school.optLong("gid") + "/0/recong.do";
        server.route(this, "/mapi_topic/getTopicInfoList", "/mapi_topic/getTopicInfo", "/mapi_topic/getTopicCommentList",
                "/mapi_topic/getTopicPraise", "/mapi/createTopic", "/mapi_topic/getTopicSubjectList",
                "/api_group/getTeacherClassList", "/mapi_user/UserSignin", "/mapi_user/getSigninInfo",
                "/mapi_user/getSigninRanking", "/mapi_user/getHonorCategoryList", "/mapi_user/getMyHonorList",
                "/mapi_user/getHonorTempateList", "/mapi_user/createHonor", "/mapi_user/deleteHonor",
                "/mapi_user/getActiveSxActivityList", "/api_group/getTeacherSchoolList",
                "/ischoolapi/childGetSchoolServer", "/ischoolapi/getUserInfo", STATISTICS, mRecognition);
        server.routePrefix(this, PRAISE);
        server.routePrefix(this, DELETE);
        server.routePrefix(this, COMMENT);
        server.routePrefix(this, ICON);
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        if (req.path.startsWith(ICON)) {
            req.send(200, "image/png", icon(req.path.substring(ICON.length())));
            return null;
        }
        if (req.path.equals(mRecognition)) {
            return recognize(req);
        }
        long uid = req.uid();
        if (req.path.equals(STATISTICS)) {
            req.send(200, "text/html; charset=utf-8", statistics(uid).getBytes(StandardCharsets.UTF_8));
            return null;
        }
        if (req.path.startsWith(PRAISE)) {
            return praise(topic(req.path.substring(PRAISE.length())), uid, !"0".equals(req.param("isPraise")));
        }
        if (req.path.startsWith(DELETE)) {
            return deleteTopic(topic(req.path.substring(DELETE.length())), uid);
        }
        if (req.path.startsWith(COMMENT)) {
            return comment(topic(req.path.substring(COMMENT.length())), uid, req);
        }
        switch (req.path) {
            case "/mapi_topic/getTopicInfoList":
                return topicList(req, uid);
            case "/mapi_topic/getTopicInfo": {
                JSONObject topic = topic(req.param("tid"));
                return topic == null ? ApiServer.reply(1, "该内容已被删除") : ApiServer.ok(topicReply(topic, uid));
            }
            case "/mapi_topic/getTopicCommentList":
                return commentList(req);
            case "/mapi_topic/getTopicPraise":
                return praiseUsers(topic(req.param("topicId")), "1".equals(req.param("reverse")));
            case "/mapi/createTopic":
                return createTopic(req, uid);
            case "/mapi_topic/getTopicSubjectList":
                return subjects();
            case "/api_group/getTeacherClassList":
                return teacherClasses(uid);
            case "/mapi_user/UserSignin":
                return signin(uid);
            case "/mapi_user/getSigninInfo":
                return signinInfo(uid);
            case "/mapi_user/getSigninRanking":
                return signinRanking(req.longParam("groupId"), req.intParam("rType"));
            case "/mapi_user/getHonorCategoryList":
                return honorCategories(req.intParam("optFields"));
            case "/mapi_user/getMyHonorList":
                return myHonors(uid, req.intParam("type"), req.intParam("impressId"), req.intParam("ownerType"));
            case "/mapi_user/getHonorTempateList":
                return honorTemplates(req.intParam("type"));
            case "/mapi_user/createHonor":
                return createHonor(uid, req);
            case "/mapi_user/deleteHonor":
                return deleteHonor(uid, req.longParam("id"));
            case "/mapi_user/getActiveSxActivityList":
                return activities(req.intParam("pageIndex"), req.intParam("pageSize"));
            case "/api_group/getTeacherSchoolList":
                return ApiServer.ok().put("data", new JSONObject().put("list", new JSONArray()
                        .put(new JSONObject().put("groupId", mState.school.getLong("gid"))
                                .put("className", mState.school.getString("name")))));
            case "/ischoolapi/childGetSchoolServer":
                // The face recognition server is this server: recong.do is served here too.
                return ApiServer.ok().put("data", new JSONObject().put("extip", mServer.getBaseUrl().substring("http://".length())));
            default: // "/ischoolapi/getUserInfo"
                return recognizedUsers(req.param("uid"));
        }
    }

    private JSONObject topic(String id) {
        for (JSONObject topic : mState.topics) {
            if (String.valueOf(topic.optLong("id")).equals(id)) {
                return topic;
            }
        }
        return null;
    }

    /**
     * The list types of the screens: 0 class circle (topic type 4), 1 homework (2), 2 notices (1),
     * others (12 sign-ins, 55 school ethos) their own type. isMy keeps the user's own topics,
     * isHonour the honor posts. Newest first, one page.
     */
    private JSONObject topicList(ApiServer.Request req, long uid) throws Exception {
        long gid = req.longParam("groupId");
        int type = req.intParam("type");
        int topicType = type == 0 ? 4 : type == 1 ? 2 : type == 2 ? 1 : type;
        List<JSONObject> matches = new ArrayList<>();
        for (int i = mState.topics.size() - 1; i >= 0; i--) {
            JSONObject topic = mState.topics.get(i);
            if (State.contains(topic.getJSONArray("groups"), gid) && topic.getInt("topicType") == topicType
                    && (req.intParam("isMy") != 1 || topic.getLong("author") == uid)
                    && (req.intParam("isHonour") != 1 || topic.optLong("honorId") > 0)) {
                matches.add(topic);
            }
        }
        int size = req.intParam("pageSize");
        JSONArray page = new JSONArray();
        for (int i = req.intParam("pageIndex") * size; i < matches.size() && page.length() < size; i++) {
            page.put(topicReply(matches.get(i), uid));
        }
        return ApiServer.ok().put("topics", page).put("totalRecordCount", matches.size());
    }

    /**
     * A topic as TopicV2 reads it, its times in seconds.
     */
    private JSONObject topicReply(JSONObject topic, long uid) throws Exception {
        JSONObject reply = new JSONObject().put("id", topic.getLong("id")).put("content", topic.getString("content"))
                .put("author", mState.publicUser(topic.getLong("author"))).put("createTs", topic.getLong("createTs") / 1000)
                .put("topicType", topic.getInt("topicType")).put("attach", topic.getJSONObject("attach"))
                .put("praiseCount", topic.getJSONArray("praises").length())
                .put("commentCount", topic.getJSONArray("comments").length())
                .put("isIPraised", State.contains(topic.getJSONArray("praises"), uid));
        for (int i = 0; i < mState.subjects.length(); i++) {
            if (mState.subjects.getJSONObject(i).getLong("id") == topic.optLong("subject")) {
                reply.put("subjectTitle", mState.subjects.getJSONObject(i).getString("name"));
            }
        }
        JSONObject honor = honor(topic.optLong("honorId"));
        if (honor != null) {
            reply.put("honorIconUrl", iconUrl(honor.getInt("templateId")));
        }
        return reply;
    }

    /**
     * The app posts rawInfo of each upload joined by "***": the attachment id, or a JSON object
     * holding it. Each becomes an image (with its size), a video or an audio (an AMR's length from
     * its size) of AttachV2.
     */
    private JSONObject attach(String attachParam) throws Exception {
        JSONArray images = new JSONArray();
        JSONArray audios = new JSONArray();
        JSONArray videos = new JSONArray();
        for (String raw : attachParam == null ? new String[0] : attachParam.split("\\*\\*\\*")) {
            String id = raw.trim();
            if (id.startsWith("{")) {
                JSONObject info = new JSONObject(id);
                id = info.optString("id", info.optString("url"));
                id = id.substring(id.lastIndexOf(ATTACHMENT) < 0 ? 0 : id.lastIndexOf(ATTACHMENT) + ATTACHMENT.length());
            }
            ApiServer.Part file = mState.attachments.get(id);
            if (file == null) {
                continue;
            }
            String url = mServer.getBaseUrl() + ATTACHMENT + id;
            String name = file.fileName.toLowerCase(Locale.ROOT);
            if (file.contentType.startsWith("image/")) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.data));
                images.put(new JSONObject().put("url", url).put("width", image == null ? 0 : image.getWidth())
                        .put("height", image == null ? 0 : image.getHeight()));
            } else if (file.contentType.startsWith("video/")) {
                videos.put(new JSONObject().put("url", url));
            } else if (file.contentType.startsWith("audio/") || name.endsWith(".amr")) {
                // AMR-NB at 12.2 kbit/s: a 6-byte header, then 32 bytes per 20 ms.
                int duration = name.endsWith(".amr") ? Math.max(1, (file.data.length - 6) / 1600) : 0;
                audios.put(new JSONObject().put("url", url).put("duration", duration));
            }
        }
        return new JSONObject().put("images", images).put("audios", audios).put("videos", videos);
    }

    /**
     * groupid is one or more class ids; msgReceiverUIds ({gid: [pupil uids]}) names a notice's
     * receivers, award a school-ethos post's or an honor's pupils.
     */
    private JSONObject createTopic(ApiServer.Request req, long uid) throws Exception {
        String content = req.param("content");
        JSONArray groups = new JSONArray();
        for (String gid : req.param("groupid").split(",")) {
            if (!State.contains(groups, Long.parseLong(gid))) {
                groups.put(Long.parseLong(gid));
            }
        }
        JSONObject receivers = new JSONObject();
        String receiverParam = req.param("msgReceiverUIds");
        if (receiverParam != null && !receiverParam.isEmpty()) {
            receivers = new JSONObject(receiverParam);
        }
        JSONObject topic = new JSONObject().put("id", ++mState.lastId).put("author", uid).put("groups", groups)
                .put("topicType", req.intParam("topictype")).put("subject", req.longParam("subject"))
                .put("title", req.param("title")).put("content", content == null ? "" : content)
                .put("award", req.param("award")).put("activityId", req.longParam("activityid"))
                .put("honorId", req.longParam("honorId")).put("signType", req.intParam("signType"))
                .put("msgSendTime", req.param("msgSendTime")).put("receivers", receivers)
                .put("attach", attach(req.param("attach"))).put("createTs", System.currentTimeMillis())
                .put("praises", new JSONArray()).put("comments", new JSONArray());
        mState.topics.add(topic);
        return ApiServer.ok().put("topicid", topic.getLong("id"));
    }

    private JSONObject praise(JSONObject topic, long uid, boolean isPraise) throws Exception {
        if (topic == null) {
            return ApiServer.reply(1, "该内容已被删除");
        }
        JSONArray praises = topic.getJSONArray("praises");
        JSONArray after = new JSONArray();
        for (int i = 0; i < praises.length(); i++) {
            if (praises.getLong(i) != uid) {
                after.put(praises.getLong(i));
            }
        }
        if (isPraise) {
            after.put(uid);
        }
        topic.put("praises", after);
        return ApiServer.ok();
    }

    private JSONObject deleteTopic(JSONObject topic, long uid) throws Exception {
        if (topic == null) {
            return ApiServer.reply(1, "该内容已被删除");
        }
        if (topic.getLong("author") != uid) {
            return ApiServer.reply(1, "只能删除自己发布的内容");
        }
        mState.topics.remove(topic);
        return ApiServer.ok();
    }

    private JSONObject comment(JSONObject topic, long uid, ApiServer.Request req) throws Exception {
        if (topic == null) {
            return ApiServer.reply(1, "该内容已被删除");
        }
        long now = System.currentTimeMillis();
        topic.getJSONArray("comments").put(new JSONObject().put("sender", uid).put("replyto", req.longParam("replyto"))
                .put("content", req.param("comment")).put("createTs", now).put("attach", attach(req.param("attach"))));
        return ApiServer.ok().put("timestamp", now / 1000);
    }

    /**
     * Newest first, as the detail screen puts a new comment on top.
     */
    private JSONObject commentList(ApiServer.Request req) throws Exception {
        JSONObject topic = topic(req.param("topicId"));
        if (topic == null) {
            return ApiServer.reply(1, "该内容已被删除");
        }
        JSONArray all = topic.getJSONArray("comments");
        JSONArray page = new JSONArray();
        int size = req.intParam("pageSize");
        for (int i = all.length() - 1 - req.intParam("pageIndex") * size; i >= 0 && page.length() < size; i--) {
            JSONObject comment = all.getJSONObject(i);
            JSONObject replyto = comment.getLong("replyto") == 0 ? new JSONObject().put("uid", 0)
                    : mState.publicUser(comment.getLong("replyto"));
            page.put(new JSONObject().put("content", comment.getString("content")).put("createTs", comment.getLong("createTs") / 1000)
                    .put("sender", mState.publicUser(comment.getLong("sender"))).put("replyto", replyto)
                    .put("attach", comment.getJSONObject("attach")));
        }
        return ApiServer.ok().put("comments", page).put("totalRecordCount", all.length());
    }

    /**
     * Who has read (liked) the topic, or with reverse who among its receivers has not: the pupils
     * named when it was posted, else the pupils of its classes. A pupil has read it when the pupil or
     * a parent liked it.
     */
    private JSONObject praiseUsers(JSONObject topic, boolean reverse) throws Exception {
        if (topic == null) {
            return ApiServer.reply(1, "该内容已被删除");
        }
        JSONArray praises = topic.getJSONArray("praises");
        JSONArray users = new JSONArray();
        if (!reverse) {
            for (int i = 0; i < praises.length(); i++) {
                users.put(new JSONObject().put("user_name", mState.users.get(praises.getLong(i)).getString("userName")));
            }
        } else {
            for (long pupil : receivers(topic)) {
                JSONObject user = mState.users.get(pupil);
                boolean read = State.contains(praises, pupil);
                JSONArray parents = user.optJSONArray("parents");
                for (int i = 0; parents != null && i < parents.length(); i++) {
                    read |= State.contains(praises, parents.getLong(i));
                }
                if (!read) {
                    users.put(new JSONObject().put("user_name", user.getString("userName")));
                }
            }
        }
        return ApiServer.ok().put("data", new JSONObject().put("users", users));
    }

    private List<Long> receivers(JSONObject topic) throws Exception {
        List<Long> pupils = new ArrayList<>();
        JSONObject named = topic.getJSONObject("receivers");
        JSONArray groups = topic.getJSONArray("groups");
        for (int g = 0; g < groups.length(); g++) {
            JSONArray list = named.length() > 0 ? named.optJSONArray(String.valueOf(groups.getLong(g)))
                    : mState.group(groups.getLong(g)) == null ? null : mState.group(groups.getLong(g)).optJSONArray("pupils");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (!pupils.contains(list.getLong(i))) {
                    pupils.add(list.getLong(i));
                }
            }
        }
        return pupils;
    }

    private JSONObject subjects() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < mState.subjects.length(); i++) {
            JSONObject subject = mState.subjects.getJSONObject(i);
            list.put(new JSONObject().put("value", subject.getLong("id")).put("title", subject.getString("name")));
        }
        return ApiServer.ok().put("data", new JSONObject().put("topicSubjects", list));
    }

    private JSONObject teacherClasses(long uid) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject group : mState.classesOf(uid)) {
            list.put(new JSONObject().put("groupId", group.getLong("groupid")).put("className", group.getString("cName")));
        }
        return ApiServer.ok().put("data", new JSONObject().put("classList", list));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * Once a day; the sign-in is posted as a sign-in topic (type 12) in the user's classes.
     */
    private JSONObject signin(long uid) throws Exception {
        List<String> days = signinDays(uid);
        if (days.contains(today())) {
            return ApiServer.reply(1, "今日已签到");
        }
        days.add(today());
        JSONArray groups = new JSONArray();
        for (JSONObject group : mState.classesOf(uid)) {
            groups.put(group.getLong("groupid"));
        }
        mState.topics.add(new JSONObject().put("id", ++mState.lastId).put("author", uid).put("groups", groups)
                .put("topicType", 12).put("content", "今日签到，第" + days.size() + "天")
                .put("receivers", new JSONObject()).put("attach", attach(null)).put("createTs", System.currentTimeMillis())
                .put("praises", new JSONArray()).put("comments", new JSONArray()));
        return ApiServer.ok();
    }

    private List<String> signinDays(long uid) {
        List<String> days = mState.checkIns.get(uid);
        if (days == null) {
            days = new ArrayList<>();
            mState.checkIns.put(uid, days);
        }
        return days;
    }

    private JSONObject signinInfo(long uid) throws Exception {
        List<String> days = signinDays(uid);
        int month = 0;
        for (String day : days) {
            month += day.startsWith(today().substring(0, 8)) ? 1 : 0;
        }
        return ApiServer.ok().put("totalSigninCount", days.size()).put("monthSigninCount", month)
                .put("todaySignined", days.contains(today()));
    }

    /**
     * The class's pupils by sign-ins this week (rType 2: this month, 3: in all), most first.
     */
    private JSONObject signinRanking(long gid, int rType) throws Exception {
        JSONObject group = mState.group(gid);
        if (group == null) {
            return ApiServer.reply(1, "班级不存在");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        List<JSONObject> rows = new ArrayList<>();
        JSONArray pupils = group.getJSONArray("pupils");
        for (int i = 0; i < pupils.length(); i++) {
            List<String> days = signinDays(pupils.getLong(i));
            int now = 0;
            for (String day : days) {
                now += rType == 3 || (rType == 2 ? day.startsWith(today().substring(0, 8))
                        : format.parse(day).getTime() > weekAgo) ? 1 : 0;
            }
            rows.add(new JSONObject().put("childInfo", mState.publicUser(pupils.getLong(i))).put("nowCount", now)
                    .put("totalCount", days.size()));
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("nowCount") - a.optInt("nowCount");
            }
        });
        return ApiServer.ok().put("list", new JSONArray(rows));
    }

    private JSONObject honorCategories(int optFields) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < mState.honorCategories.length(); i++) {
            JSONObject category = new JSONObject(mState.honorCategories.getJSONObject(i).toString());
            if (optFields == 0) {
                category.remove("subCategory");
            }
            list.put(category);
        }
        return ApiServer.ok().put("list", list);
    }

    private int mainCategory(int categoryId) throws Exception {
        for (int i = 0; i < mState.honorCategories.length(); i++) {
            JSONObject main = mState.honorCategories.getJSONObject(i);
            JSONArray subs = main.getJSONArray("subCategory");
            for (int j = 0; j < subs.length(); j++) {
                if (subs.getJSONObject(j).getInt("id") == categoryId) {
                    return main.getInt("id");
                }
            }
        }
        return 0;
    }

    private JSONObject honor(long id) {
        for (JSONObject honor : mState.honors) {
            if (honor.optLong("id") == id) {
                return honor;
            }
        }
        return null;
    }

    private String iconUrl(int templateId) {
        return mServer.getBaseUrl() + ICON + templateId + ".png";
    }

    /**
     * The school's honors and the teacher's own (ownerType 1: the school's only, 2: own only), of
     * one type, in one main category unless impressId is 0.
     */
    private JSONObject myHonors(long uid, int type, int impressId, int ownerType) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject honor : mState.honors) {
            long owner = honor.getLong("owner");
            if ((owner == 0 || owner == uid) && honor.getInt("type") == type
                    && (impressId == 0 || mainCategory(honor.getInt("categoryId")) == impressId)
                    && (ownerType != 1 || owner == 0) && (ownerType != 2 || owner == uid)) {
                list.put(new JSONObject().put("id", honor.getLong("id")).put("name", honor.getString("name"))
                        .put("icon", iconUrl(honor.getInt("templateId"))));
            }
        }
        return ApiServer.ok().put("list", list);
    }

    private JSONObject honorTemplates(int type) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < mState.honorTemplates.length(); i++) {
            JSONObject template = mState.honorTemplates.getJSONObject(i);
            if (template.getInt("type") == type) {
                list.put(new JSONObject().put("id", template.getInt("id")).put("icon", iconUrl(template.getInt("id"))));
            }
        }
        return ApiServer.ok().put("list", list);
    }

    private JSONObject createHonor(long uid, ApiServer.Request req) throws Exception {
        String name = req.param("name");
        int categoryId = req.intParam("categoryId");
        if (name == null || name.isEmpty() || name.length() > 4) {
            return ApiServer.reply(1, "荣誉名称应为1到4个字");
        }
        if (mainCategory(categoryId) == 0) {
            return ApiServer.reply(1, "荣誉类别不存在");
        }
        JSONObject honor = new JSONObject().put("id", ++mState.lastId).put("name", name)
                .put("templateId", req.intParam("tmpletId")).put("type", req.intParam("type"))
                .put("categoryId", categoryId).put("owner", uid);
        mState.honors.add(honor);
        return ApiServer.ok().put("id", honor.getLong("id"));
    }

    private JSONObject deleteHonor(long uid, long id) {
        JSONObject honor = honor(id);
        if (honor == null || honor.optLong("owner") != uid) {
            return ApiServer.reply(1, "只能删除自己创建的荣誉");
        }
        mState.honors.remove(honor);
        return ApiServer.ok();
    }

    /**
     * The moral-education statistics page: in each of the teacher's classes, how many praises (honor
     * type -1) and criticisms (-2) each pupil was awarded.
     */
    private String statistics(long uid) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>德育数据统计</title></head><body>");
        for (JSONObject group : mState.classesOf(uid)) {
            html.append("<h3>").append(group.getString("cName")).append("</h3><table><tr><th>学生</th><th>表扬</th><th>待改进</th></tr>");
            JSONArray pupils = group.getJSONArray("pupils");
            for (int i = 0; i < pupils.length(); i++) {
                int[] counts = new int[3];
                for (JSONObject topic : mState.topics) {
                    JSONObject honor = honor(topic.optLong("honorId"));
                    if (honor != null && State.contains(topic.getJSONArray("groups"), group.getLong("groupid"))
                            && Arrays.asList(topic.optString("award").split(",")).contains(String.valueOf(pupils.getLong(i)))) {
                        counts[-honor.getInt("type")]++;
                    }
                }
                html.append("<tr><td>").append(mState.users.get(pupils.getLong(i)).getString("userName"))
                        .append("</td><td>").append(counts[1]).append("</td><td>").append(counts[2]).append("</td></tr>");
            }
            html.append("</table>");
        }
        return html.append("</body></html>").toString();
    }

    private JSONObject activities(int pageIndex, int pageSize) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = pageIndex * pageSize; i < mState.activities.length() && list.length() < pageSize; i++) {
            list.put(mState.activities.getJSONObject(i));
        }
        return ApiServer.ok().put("list", list).put("totalRecordCount", mState.activities.length());
    }

    /**
     * recong.do: the pupils whose registered face (a colour, "face" in the seed) is near the
     * uploaded photo's mean colour.
     */
    private JSONObject recognize(ApiServer.Request req) throws Exception {
        BufferedImage image = req.files.isEmpty() ? null : ImageIO.read(new ByteArrayInputStream(req.files.get(0).data));
        if (image == null) {
            return new JSONObject().put("errno", 1).put("error", "no image");
        }
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color pixel = new Color(image.getRGB(x, y));
                sum[0] += pixel.getRed();
                sum[1] += pixel.getGreen();
                sum[2] += pixel.getBlue();
            }
        }
        long pixels = (long) image.getWidth() * image.getHeight();
        JSONArray list = new JSONArray();
        for (JSONObject user : mState.users.values()) {
            if (user.has("face")) {
                Color face = Color.decode(user.getString("face"));
                long distance = Math.abs(sum[0] / pixels - face.getRed()) + Math.abs(sum[1] / pixels - face.getGreen())
                        + Math.abs(sum[2] / pixels - face.getBlue());
                if (distance < 48) {
                    list.put(new JSONObject().put("uid", user.getLong("uid")));
                }
            }
        }
        return new JSONObject().put("errno", 0).put("list", list);
    }

    private JSONObject recognizedUsers(String uids) throws Exception {
        JSONArray list = new JSONArray();
        for (String uid : uids == null ? new String[0] : uids.split(",")) {
            JSONObject user = uid.trim().isEmpty() ? null : mState.users.get(Long.parseLong(uid.trim()));
            if (user != null) {
                list.put(new JSONObject().put("uid", user.getLong("uid")).put("name", user.getString("userName")));
            }
        }
        return ApiServer.ok().put("list", list);
    }

    /**
     * A placeholder honor icon: a disc whose colour tells the templates apart. The size or format
     * that AttachHelper may append ("/raw") serves the same icon.
     */
    private static byte[] icon(String name) throws Exception {
        int id = Integer.parseInt(name.split("/")[0].replace(".png", ""));
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.17f) % 1f, 0.7f, 0.9f));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

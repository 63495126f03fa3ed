// Stand-in for the school server's interactive classes (modules, message streams, chat, answers, red packets,
// classroom TV pairing), its micro-courses, and the classes' media: slides are generated plain pictures,
// audio and video streams are not served.
package com.welnoto.ischool.standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class's seeded messages are released into its stream, with the next id, when their position
 * comes: a replay's all at once, a live class's as its time (since it was first opened) passes.
 * Readers with a since id get the later ones and the class's time as a timer message (1024).
 */
class InteractiveApi implements ApiServer.Handler {
    private static final String MEDIA = "/media/";
    private final ApiServer mServer;
    private final State mState;
    private final JSONObject mData;
    private long mNextMessageId = 1;

    InteractiveApi(ApiServer server) {
        mServer = server;
        mState = server.state;
        mData = server.state.interactive;
        server.route(this, "/mapi_wecourse/getCourse", "/mapi_wecourse/getMessages", "/mapi_wecourse/sendChat",
                "/mapi_wecourse/uploadBehavior", "/mapi_wecourse/answer", "/mapi_wecourse/getHandwriting",
                "/mapi_wecourse/p2pGetMaster", "/mapi_wecourse/p2pSync", "/mapi_wecourse/exitCourse", "/api_tv/bindTV",
                "/api_redpacket/grabRedpacket", "/api_redpacket/getMyRedpacketGrabDetail",
                "/mapi_res/getMicroCourseList", "/mapi_res/getMicroCourseInfo", "/mapi_res/getMicroCoursePraiseList",
                "/mapi_res/getMicroCourseCommentList", "/mapi_res/praiseMicroCourse", "/mapi_res/commentMicroCourse");
        server.routePrefix(this, MEDIA);
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        if (req.path.startsWith(MEDIA)) {
            serveMedia(req);
            return null;
        }
        long uid = req.uid();
        if (req.path.startsWith("/mapi_res/")) {
            return microCourse(req, uid);
        }
        switch (req.path) {
            case "/api_tv/bindTV": {
                JSONObject tv = find(mData.getJSONArray("tvs"), "token", req.param("token"));
                if (tv == null) {
                    return ApiServer.reply(1, "电视不存在或已下线");
                }
                tv.put("boundUid", uid);
                return ApiServer.ok();
            }
            case "/mapi_wecourse/p2pGetMaster": {
                JSONObject tv = find(mData.getJSONArray("tvs"), "master_uuid", req.param("master_uuid"));
                if (tv == null) {
                    return ApiServer.reply(1, "课堂不存在");
                }
                if (tv.optLong("boundUid") != uid) {
                    return ApiServer.reply(1, "请先扫码绑定电视");
                }
                String slave = "s-" + UUID.randomUUID();
                add(tv, "slaves", slave);
                return ApiServer.ok().put("data", new JSONObject().put("master_uuid", tv.getString("master_uuid"))
                        .put("slave_uuid", slave).put("id", tv.getString("course")));
            }
            case "/mapi_wecourse/exitCourse":
                for (int i = 0; i < mData.getJSONArray("tvs").length(); i++) {
                    JSONArray slaves = mData.getJSONArray("tvs").getJSONObject(i).optJSONArray("slaves");
                    int at = indexOf(slaves, req.param("slave_uuid"));
                    if (at >= 0) {
                        slaves.remove(at);
                    }
                }
                return ApiServer.ok();
            case "/mapi_wecourse/getHandwriting":
                return ApiServer.ok().put("data", new JSONObject().put("image", stroke(req.intParam("id"))));
            case "/api_redpacket/grabRedpacket":
                return grab(req, uid);
            case "/api_redpacket/getMyRedpacketGrabDetail": {
                JSONObject packet = find(mData.getJSONArray("redpackets"), "id", req.param("rpId"));
                if (packet == null || !State.contains(packet.optJSONArray("grabbers"), uid)) {
                    return ApiServer.reply(1, "没有抢到这个红包");
                }
                return ApiServer.ok().put("type", packet.getString("type")).put("grabCount", packet.getInt("icons") + "")
                        .put("title", packet.getString("title")).put("image", absolute(packet.getString("image")));
            }
        }

        // an answer's own id is the question's
        String courseId = req.param(req.path.equals("/mapi_wecourse/answer") ? "course" : "id");
        JSONObject course = find(mData.getJSONArray("courses"), "id", courseId);
        if (course == null) {
            return ApiServer.reply(1, "课堂不存在");
        }
        release(course);
        String slave = req.param("slave_uuid");
        boolean paired = slave != null && !slave.isEmpty();
        if (paired && tvOf(course, slave) == null) {
            return ApiServer.reply(1, "配对已失效，请重新扫码");
        }
        switch (req.path) {
            case "/mapi_wecourse/getCourse":
                return ApiServer.ok().put("list", modules(course, uid, paired ? slave : null));
            case "/mapi_wecourse/getMessages": {
                long since = req.longParam("since");
                JSONArray list = new JSONArray();
                JSONArray stream = course.getJSONArray("stream");
                for (int i = 0; i < stream.length(); i++) {
                    JSONObject message = stream.getJSONObject(i);
                    if (message.getLong("id") > since && !message.optString("origin").equals(slave)) {
                        list.put(absolute(message));
                    }
                }
                if (req.param("since") != null && course.getBoolean("live")) {
                    long now = System.currentTimeMillis() - course.getLong("startedAt");
                    list.put(new JSONObject().put("type", 1024).put("position", now).put("pos", now));
                }
                return ApiServer.ok().put("list", list);
            }
            case "/mapi_wecourse/sendChat": {
                String content = new JSONObject(req.param("msg")).optString("content");
                if (content.trim().isEmpty()) {
                    return ApiServer.reply(1, "内容不能为空");
                }
                JSONObject user = mState.users.get(uid);
                publish(course, new JSONObject().put("type", 64).put("position", req.longParam("position"))
                        .put("from", uid + "").put("name", user.getString("userName"))
                        .put("avatar", user.optString("icon")).put("content", content).put("color", "#4d4d4d"));
                return ApiServer.ok();
            }
            case "/mapi_wecourse/uploadBehavior":
                add(course, "behaviors", new JSONObject().put("uid", uid).put("type", req.longParam("type"))
                        .put("sender", req.longParam("sender")).put("position", req.longParam("position"))
                        .put("msg", req.param("msg")));
                return ApiServer.ok();
            case "/mapi_wecourse/p2pSync":
                // what the paired device did, for the TV; the device does not read it back
                publish(course, new JSONObject().put("type", req.longParam("type"))
                        .put("position", req.longParam("position"))
                        .put("pos", new JSONObject(req.param("msg")).optLong("pos")).put("origin", slave));
                return ApiServer.ok();
            default: // "/mapi_wecourse/answer"
                return answer(course, req, uid);
        }
    }

    /**
     * The class's modules with this user's identity and the stand-in's addresses filled in; a
     * paired device also gets the TV module.
     */
    private JSONArray modules(JSONObject course, long uid, String slave) throws Exception {
        String id = course.getString("id");
        String base = mServer.getBaseUrl();
        String pairing = slave == null ? "" : "&slave_uuid=" + slave;
        JSONObject user = mState.users.get(uid);
        JSONArray list = new JSONArray();
        JSONArray modules = course.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = new JSONObject(modules.get(i).toString());
            switch (module.getInt("type")) {
                case 1:
                case 262144:
                    module.put("uuid", id);
                    break;
                case 4:
                    module.put("dst", base + "/mapi_wecourse/uploadBehavior?id=" + id);
                    break;
                case 8:
                case 16:
                    module.put("src", base + "/mapi_wecourse/getMessages?id=" + id + pairing);
                    break;
                case 128:
                    module.put("from", uid + "");
                    break;
                case 256:
                    module.put("dst", base + "/mapi_wecourse/sendChat?id=" + id).put("from", uid + "")
                            .put("uname", user.getString("userName")).put("avatar", user.optString("icon"));
                    break;
                case 65536:
                    module.put("dst", base + "/mapi_wecourse/answer?course=" + id);
                    break;
            }
            list.put(absolute(module));
        }
        if (slave != null) {
            // chat lines reach the TV through the class's stream already
            list.put(new JSONObject().put("type", 524288).put("message_filter", 64)
                    .put("dst", base + "/mapi_wecourse/p2pSync?id=" + id + pairing));
        }
        return list;
    }

    private void release(JSONObject course) throws Exception {
        if (!course.has("stream")) {
            course.put("stream", new JSONArray()).put("released", 0).put("answers", new JSONObject())
                    .put("startedAt", System.currentTimeMillis());
        }
        JSONArray seeded = course.getJSONArray("messages");
        long now = System.currentTimeMillis() - course.getLong("startedAt");
        int next = course.getInt("released");
        for (; next < seeded.length(); next++) {
            JSONObject message = new JSONObject(seeded.get(next).toString());
            if (course.getBoolean("live") && message.getLong("position") > now) {
                break;
            }
            if (message.getInt("type") == 16384 && message.getInt("style") == 2) {
                results(course, message);
            }
            publish(course, message);
        }
        course.put("released", next);
    }

    /**
     * Into the stream with the next id, kept in order of position.
     */
    private void publish(JSONObject course, JSONObject message) throws Exception {
        message.put("id", mNextMessageId++);
        JSONArray stream = course.getJSONArray("stream");
        int at = stream.length();
        while (at > 0 && stream.getJSONObject(at - 1).getLong("position") > message.getLong("position")) {
            stream.put(at, stream.get(at - 1));
            at--;
        }
        stream.put(at, message);
    }

    /**
     * A published answer: the question's options with the right ones marked and the class's
     * choices counted.
     */
    private void results(JSONObject course, JSONObject answer) throws Exception {
        JSONObject question = message(course.getJSONArray("messages"), answer.getString("qid"), 1);
        JSONObject answers = course.getJSONObject("answers").optJSONObject(answer.getString("qid"));
        JSONArray options = question.getJSONArray("options");
        JSONArray results = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = new JSONObject(options.get(i).toString());
            int count = 0;
            Iterator<String> who = answers == null ? null : answers.keys();
            while (who != null && who.hasNext()) {
                if (answers.getString(who.next()).equals(option.getString("id"))) {
                    count++;
                }
            }
            results.put(option.put("isRight", option.optBoolean("isRight")).put("count", count)
                    .put("percentage", answers == null ? 0 : count * 100 / answers.length()));
        }
        answer.put("options", results);
    }

    private JSONObject answer(JSONObject course, ApiServer.Request req, long uid) throws Exception {
        String qid = req.param("id");
        JSONObject question = message(course.getJSONArray("stream"), qid, 1);
        String option = new JSONObject(req.param("data")).optString("answer");
        if (question == null || message(course.getJSONArray("stream"), qid, 2) != null) {
            return ApiServer.reply(1, "这道题已经结束");
        }
        if (find(question.getJSONArray("options"), "id", option) == null) {
            return ApiServer.reply(1, "没有这个选项");
        }
        JSONObject answers = course.getJSONObject("answers");
        if (!answers.has(qid)) {
            answers.put(qid, new JSONObject());
        }
        answers.getJSONObject(qid).put(uid + "", option);
        return ApiServer.ok();
    }

    private static JSONObject message(JSONArray messages, String qid, int style) throws Exception {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (qid.equals(message.optString("qid")) && message.getInt("style") == style) {
                return message;
            }
        }
        return null;
    }

    /**
     * result: 1 icons, 2 a gift, -5 grabbed before, 0 none left.
     */
    private JSONObject grab(ApiServer.Request req, long uid) throws Exception {
        JSONObject packet = find(mData.getJSONArray("redpackets"), "id", req.param("rpId"));
        if (packet == null) {
            return ApiServer.reply(1, "红包不存在");
        }
        if (State.contains(packet.optJSONArray("grabbers"), uid)) {
            return ApiServer.ok().put("result", -5);
        }
        if (packet.getInt("count") <= 0) {
            return ApiServer.ok().put("result", 0);
        }
        packet.put("count", packet.getInt("count") - 1);
        add(packet, "grabbers", uid);
        return ApiServer.ok().put("result", Integer.parseInt(packet.getString("type")));
    }

    private JSONObject tvOf(JSONObject course, String slave) throws Exception {
        JSONArray tvs = mData.getJSONArray("tvs");
        for (int i = 0; i < tvs.length(); i++) {
            JSONObject tv = tvs.getJSONObject(i);
            if (tv.getString("course").equals(course.getString("id")) && indexOf(tv.optJSONArray("slaves"), slave) >= 0) {
                return tv;
            }
        }
        return null;
    }

    private JSONObject microCourse(ApiServer.Request req, long uid) throws Exception {
        JSONArray courses = mData.getJSONArray("microCourses");
        if (req.path.equals("/mapi_res/getMicroCourseList")) {
            long school = req.longParam("id") == 0 ? mState.school.getLong("gid") : req.longParam("id");
            JSONArray all = new JSONArray();
            for (int i = 0; i < courses.length(); i++) {
                if (courses.getJSONObject(i).getLong("schoolId") == school) {
                    all.put(courses.getJSONObject(i));
                }
            }
            int size = req.intParam("pageSize");
            JSONArray page = new JSONArray();
            for (int i = req.intParam("pageIndex") * size; i < all.length() && page.length() < size; i++) {
                page.put(course(all.getJSONObject(i), uid));
            }
            return ApiServer.ok().put("courses", page).put("totalPageCount", State.pageCount(all.length(), size));
        }
        JSONObject course = find(courses, "id", req.param("id"));
        if (course == null) {
            return ApiServer.reply(1, "微课不存在");
        }
        switch (req.path) {
            case "/mapi_res/getMicroCourseInfo":
                return ApiServer.ok(course(course, uid));
            case "/mapi_res/getMicroCoursePraiseList": {
                JSONArray users = new JSONArray();
                JSONArray praises = course.getJSONArray("praises");
                for (int i = 0; i < praises.length(); i++) {
                    users.put(mState.publicUser(praises.getLong(i)));
                }
                return ApiServer.ok().put("users", users);
            }
            case "/mapi_res/getMicroCourseCommentList": {
                JSONArray all = course.getJSONArray("comments");
                int size = req.intParam("pageSize");
                JSONArray page = new JSONArray();
                // newest first
                for (int i = all.length() - 1 - req.intParam("pageIndex") * size; i >= 0 && page.length() < size; i--) {
                    JSONObject comment = all.getJSONObject(i);
                    page.put(new JSONObject().put("content", comment.getString("content"))
                            .put("sender", mState.publicUser(comment.getLong("uid"))).put("time", comment.getLong("time")));
                }
                return ApiServer.ok().put("comments", page).put("totalCount", all.length());
            }
            case "/mapi_res/praiseMicroCourse":
                if (!State.contains(course.getJSONArray("praises"), uid)) {
                    course.getJSONArray("praises").put(uid);
                }
                return ApiServer.ok();
            default: { // "/mapi_res/commentMicroCourse"
                String content = req.param("content");
                if (content == null || content.trim().isEmpty()) {
                    return ApiServer.reply(1, "评论不能为空");
                }
                long now = System.currentTimeMillis() / 1000;
                course.getJSONArray("comments").put(new JSONObject().put("uid", uid).put("content", content).put("time", now));
                return ApiServer.ok().put("timestamp", now);
            }
        }
    }

    /**
     * A micro-course as MicroCourse reads it, with whether this user praised it.
     */
    private JSONObject course(JSONObject course, long uid) throws Exception {
        JSONObject copy = absolute(course);
        copy.remove("praises");
        copy.remove("comments");
        copy.remove("schoolId");
        return copy.put("isPraise", State.contains(course.getJSONArray("praises"), uid));
    }

    /**
     * Slides and pictures: one plain colour per name. Sound and video are not served.
     */
    private void serveMedia(ApiServer.Request req) throws Exception {
        String name = req.path.substring(MEDIA.length()).split("/")[0];
        if (!name.endsWith(".png")) {
            req.send(404, "text/plain", "no stream".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        req.send(200, "image/png", png(image));
    }

    /**
     * Handwriting: n red strokes on a clear 640x480 picture, base64 PNG.
     */
    private static String stroke(int n) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.setStroke(new BasicStroke(6));
        for (int i = 0; i < n; i++) {
            g.drawLine(80, 120 + i * 80, 560, 160 + i * 80);
        }
        g.dispose();
        return Base64.getEncoder().encodeToString(png(image));
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A copy with the stand-in's address before "/media/..." paths and the strokes in place of
     * "stroke:n".
     */
    private JSONObject absolute(JSONObject json) throws Exception {
        JSONObject copy = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = absolute((JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object item = ((JSONArray) value).get(i);
                    array.put(item instanceof JSONObject ? absolute((JSONObject) item) : item);
                }
                value = array;
            } else if (value instanceof String && ((String) value).startsWith("stroke:")) {
                value = stroke(Integer.parseInt(((String) value).substring("stroke:".length())));
            } else if (value instanceof String) {
                value = absolute((String) value);
            }
            copy.put(key, value);
        }
        copy.remove("origin");
        return copy;
    }

    private String absolute(String path) {
        return path.startsWith(MEDIA) ? mServer.getBaseUrl() + path : path;
    }

    private static void add(JSONObject json, String key, Object value) throws Exception {
        if (!json.has(key)) {
            json.put(key, new JSONArray());
        }
        json.getJSONArray(key).put(value);
    }

    private static int indexOf(JSONArray array, String value) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; value != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (value.equals(item.opt(key) + "")) {
                return item;
            }
        }
        return null;
    }
}

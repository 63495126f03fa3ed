// Stand-in for the school server's home endpoints: the home menu, banners and splash ad (with their
// images), the menu's web page, the SSO token of web pages, contacts, sharing to a class circle and
// share counting.
package com.welnoto.ischool.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi implements ApiServer.Handler {
    private static final String IMAGE = "/home/image/";
    private static final String WEB_PAGE = "/webview/home/page";
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
    private static final long SPLASH_DAYS = 7;

    private final ApiServer mServer;
    private final State mState;

    HomeApi(ApiServer server) {
        mServer = server;
        mState = server.state;
        server.route(this, "/api_app_object/getMyAppObject", "/mapi/adv/banner", "/mapi/getAds", WEB_PAGE,
                "/sso/app/token", "/mapi/getContactsVersion", "/mapi/getContactsV2", "/client/counter",
                "/mapi_circle/shareToCircle", "/mapi/pubMessageForward");
        server.routePrefix(this, IMAGE);
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        if (req.path.startsWith(IMAGE)) {
            req.send(200, "image/png", image(req.path.substring(IMAGE.length())));
            return null;
        }
        switch (req.path) {
            case "/api_app_object/getMyAppObject":
                return menu(req.uid(), req.longParam("gid"));
            case "/mapi/adv/banner":
                req.uid();
                return banners();
            case "/mapi/getAds":
                return ApiServer.ok().put("startup", new JSONObject()
                        .put("imgUrl", mServer.getBaseUrl() + IMAGE + "splash")
                        .put("expireTs", System.currentTimeMillis() / 1000 + SPLASH_DAYS * 24 * 3600));
            case WEB_PAGE:
                req.send(200, "text/html; charset=utf-8", page(mServer.getBaseUrl() + WEB_PAGE).getBytes(StandardCharsets.UTF_8));
                return null;
            case "/sso/app/token":
                // The token that web pages use is the user's session: they call the API with it as suid.
                req.uid();
                return ApiServer.ok().put("data", new JSONObject().put("token", req.session())
                        .put("sso", req.params.containsKey("ssotoken") ? req.param("ssotoken") : ""));
            case "/mapi/getContactsVersion":
                return ApiServer.ok().put("version", (contacts(req.uid()).toString().hashCode() & 0x7fffffff) + 1L);
            case "/mapi/getContactsV2":
                return ApiServer.ok().put("list", contacts(req.uid()));
            case "/client/counter":
                return ApiServer.ok();
            default: // "/mapi_circle/shareToCircle", "/mapi/pubMessageForward"
                return share(req);
        }
    }

    /**
     * The menu of a class, or of the school's group for its manager: every page route that the app
     * registers, with the arguments the page reads filled from the user and the class (its latest
     * report and question too), and this server's web page.
     */
    private JSONObject menu(long uid, long gid) throws Exception {
        JSONObject group = mState.group(gid);
        if (gid != 0 && !mState.manages(uid, gid) && (group == null || !mState.classesOf(uid).contains(group))) {
            return ApiServer.reply(1, "您不是该班级的成员");
        }
        Map<String, String> values = new HashMap<>();
        values.put("uid", String.valueOf(uid));
        values.put("api", mServer.getBaseUrl());
        values.put("school", String.valueOf(mState.school.getLong("gid")));
        for (Map.Entry<String, Collection<String>> chat : mServer.chatGroups.entrySet()) {
            if (chat.getValue().contains(String.valueOf(uid))) {
                values.put("chatgroup", chat.getKey());
            }
        }
        if (gid != 0) {
            values.put("gid", String.valueOf(gid));
            values.put("cname", URLEncoder.encode(group != null ? group.getString("nickName") : mState.school.getString("name"),
                    StandardCharsets.UTF_8));
        }
        if (group != null) {
            JSONArray pupils = group.getJSONArray("pupils");
            if (pupils.length() > 0) {
                values.put("pupil", String.valueOf(pupils.getLong(0)));
            }
            for (JSONObject report : mState.reports) {
                if (report.getLong("groupId") == gid) {
                    values.put("report", report.getString("id"));
                }
            }
            for (JSONObject question : mState.questions) {
                List<String> groupIds = Arrays.asList(question.getString("groupIds").split(","));
                if (groupIds.contains(String.valueOf(gid)) || groupIds.contains("-1")) {
                    values.put("question", question.getString("id"));
                }
            }
            JSONArray teachers = group.getJSONArray("teachers");
            for (int i = 0; i < teachers.length(); i++) {
                if (teachers.getLong(i) != uid) {
                    values.put("colleague", String.valueOf(teachers.getLong(i)));
                }
            }
            for (JSONObject topic : mState.topics) {
                if (State.contains(topic.getJSONArray("groups"), gid)) {
                    values.put("topic", String.valueOf(topic.getLong("id")));
                }
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < mState.homeMenu.length(); i++) {
            JSONObject section = mState.homeMenu.getJSONObject(i);
            JSONArray items = new JSONArray();
            for (int j = 0; j < section.getJSONArray("list").length(); j++) {
                JSONObject entry = section.getJSONArray("list").getJSONObject(j);
                String url;
                if (entry.has("web")) {
                    url = mServer.getBaseUrl() + entry.getString("web");
                } else {
                    String args = fill(entry.getString("args"), values);
                    if (args == null) {
                        continue;
                    }
                    url = "ischool://page/" + entry.getString("page") + (args.isEmpty() ? "" : "?" + args);
                }
                items.put(new JSONObject().put("title", entry.getString("title")).put("url", url)
                        .put("icon", mServer.getBaseUrl() + IMAGE + "menu/" + entry.optString("page", "web"))
                        .put("showRed", false).put("uid", 0));
            }
            list.put(new JSONObject().put("title", section.getString("title")).put("list", items));
        }
        return ApiServer.ok().put("list", list);
    }

    /**
     * The arguments with each {name} replaced; null when one has no value (no class, no chat
     * group yet, say): the menu offers no page it cannot open.
     */
    private static String fill(String args, Map<String, String> values) {
        Matcher matcher = PLACEHOLDER.matcher(args);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            if (value == null) {
                return null;
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private JSONObject banners() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < mState.homeBanners.length(); i++) {
            JSONObject banner = mState.homeBanners.getJSONObject(i);
            list.put(new JSONObject().put("title", banner.getString("title"))
                    .put("image", mServer.getBaseUrl() + IMAGE + "banner/" + i)
                    .put("url", mServer.getBaseUrl() + banner.getString("web")));
        }
        return ApiServer.ok().put("list", list);
    }

    /**
     * A plain picture of one colour, told apart by its name: banner, splash or a menu icon.
     */
    private static byte[] image(String name) throws Exception {
        if (name.endsWith("/big")) {
            name = name.substring(0, name.length() - "/big".length());
        }
        int width = 48;
        int height = 48;
        if (name.startsWith("banner")) {
            width = 360;
            height = 144;
        } else if (name.startsWith("splash")) {
            width = 180;
            height = 320;
        }
        int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The menu's web page: links that call the app's native functions (scan, pay, share, pick a
     * photo...) and open a page, and the callback that shows what a function answered.
     */
    private static String page(String self) {
        String url = URLEncoder.encode(self, StandardCharsets.UTF_8);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>校园网页</title></head><body>"
                + "<h3>校园网页</h3>"
                + "<p><a href=\"ischool://function/getDeviceId?cmdSeq=1\">设备号</a></p>"
                + "<p><a href=\"ischool://function/cmh-getSSOToken?cmdSeq=2\">登录凭据</a></p>"
                + "<p><a href=\"ischool://function/scanGraphicCode?cmdSeq=3\">扫一扫</a></p>"
                + "<p><a href=\"ischool://function/submitPayOrder?cmdSeq=4&amp;channelId=1"
                + "&amp;channelParams=payInfo%3Dout_trade_no%253D1001%2526total_amount%253D60.00\">支付宝缴费</a></p>"
                + "<p><a href=\"ischool://function/submitPayOrder?cmdSeq=5&amp;channelId=2&amp;channelParams="
                + "appid%3Dwx0001%26partnerid%3D1001%26prepayid%3Dwx1001%26package%3DSign%253DWXPay"
                + "%26noncestr%3D5K8264IL%26timestamp%3D1700000000%26sign%3DC380BEC2\">微信缴费</a></p>"
                + "<p><a href=\"ischool://function/shareToMM?cmdSeq=6&amp;toType=2&amp;shareType=2&amp;url=" + url
                + "&amp;title=%E6%A0%A1%E5%9B%AD%E7%BD%91%E9%A1%B5&amp;desc=%E4%B8%80%E8%B5%B7%E6%9D%A5%E7%9C%8B\">分享到微信</a></p>"
                + "<p><a href=\"ischool://function/shareToCircle?cmdSeq=7&amp;type=5&amp;id=1&amp;uri=" + url
                + "&amp;title=%E6%A0%A1%E5%9B%AD%E7%BD%91%E9%A1%B5&amp;desc=%E4%B8%80%E8%B5%B7%E6%9D%A5%E7%9C%8B\">分享到班级圈</a></p>"
                + "<p><a href=\"ischool://function/selectPic?cmdSeq=8&amp;maxCount=1\">上传照片</a></p>"
                + "<p><a href=\"ischool://function/getSelfInfo?cmdSeq=9\">我的信息</a></p>"
                + "<p><a href=\"ischool://page/asks-home\">智慧问答</a></p>"
                + "<p><a href=\"ischool://function/bindTV?cmdSeq=10&amp;token=TV3A01\">绑定教室电视</a></p>"
                + "<p id=\"result\"></p>"
                + "<script>function onShouxinerSchemeCallback(seq, result) {"
                + "document.getElementById('result').textContent = seq + ': ' + JSON.stringify(result);}</script>"
                + "</body></html>";
    }

    /**
     * The people of the user's classes (teachers, and parents of the pupils) as User reads them;
     * groupsIdentity holds "[gid:1]" for a teacher and "[gid:2]" for a parent, then the name.
     */
    private JSONArray contacts(long uid) throws Exception {
        Map<Long, StringBuilder> identities = new LinkedHashMap<>();
        for (JSONObject group : mState.classesOf(uid)) {
            long gid = group.getLong("groupid");
            JSONArray teachers = group.getJSONArray("teachers");
            for (int i = 0; i < teachers.length(); i++) {
                addIdentity(identities, teachers.getLong(i), gid, 1);
            }
            JSONArray pupils = group.getJSONArray("pupils");
            for (int i = 0; i < pupils.length(); i++) {
                JSONArray parents = mState.users.get(pupils.getLong(i)).optJSONArray("parents");
                for (int j = 0; parents != null && j < parents.length(); j++) {
                    addIdentity(identities, parents.getLong(j), gid, 2);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, StringBuilder> entry : identities.entrySet()) {
            list.put(mState.publicUser(entry.getKey()).put("groupsIdentity", entry.getValue().toString()));
        }
        return list;
    }

    private void addIdentity(Map<Long, StringBuilder> identities, long uid, long gid, int identity) {
        if (!identities.containsKey(uid)) {
            identities.put(uid, new StringBuilder());
        }
        identities.get(uid).append('[').append(gid).append(':').append(identity).append(']')
                .append(mState.users.get(uid).optString("userName"));
    }

    /**
     * A link shared to one of the user's classes becomes a post of its circle, with the shared
     * text, and what it links to as its forward.
     */
    private JSONObject share(ApiServer.Request req) throws Exception {
        long uid = req.uid();
        JSONObject group = mState.group(req.longParam("groupid"));
        if (group == null || !mState.classesOf(uid).contains(group)) {
            return ApiServer.reply(1, "您不是该班级的成员");
        }
        JSONArray forwards = new JSONArray();
        if (req.path.equals("/mapi/pubMessageForward")) {
            JSONObject message = mServer.chat.pubMessage(req.param("mid"));
            if (message != null) {
                forwards.put(new JSONObject().put("title", message.getString("title")).put("summary", message.optString("content"))
                        .put("avatar", message.optString("image")).put("uri", message.optString("link")));
            }
        } else if (req.intParam("type") == 5 && req.longParam("id") == 1) {
            // the web page (page()) shares itself as type 5, id 1
            forwards.put(new JSONObject().put("title", "校园网页").put("summary", "一起来看").put("avatar", "")
                    .put("uri", mServer.getBaseUrl() + WEB_PAGE));
        }
        JSONObject topic = new JSONObject().put("id", ++mState.lastId).put("author", uid)
                .put("groups", new JSONArray().put(group.getLong("groupid"))).put("topicType", 4)
                .put("content", req.param("message")).put("attach", new JSONObject().put("images", new JSONArray())
                        .put("audios", new JSONArray()).put("videos", new JSONArray()).put("forwards", forwards))
                .put("createTs", System.currentTimeMillis()).put("praises", new JSONArray()).put("comments", new JSONArray());
        mState.topics.add(topic);
        return ApiServer.ok().put("topicid", topic.getLong("id"));
    }
}

// Stand-in for the school server's data: seeded from seed.json, changed by the endpoints, kept in memory.
package com.welnoto.ischool.standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records are the seed's JSON objects, keyed as the app's models read them (a class is a Group:
 * groupid, cName, ...), with membership kept beside: headTeacher, teachers, pupils of a class and
 * parents of a pupil, as uids.
 */
public class State {
    public final JSONObject school;
    public final List<JSONObject> classes = new ArrayList<>();
    public final Map<Long, JSONObject> users = new LinkedHashMap<>();
    public final JSONArray subjects;
    public final JSONArray honorCategories;
    /**
     * The version that checkUpdate offers (the seed's; null offers none), its url a path of this
     * server, which serves the package. The login offers it too
     * only with upgradeAtLogin: the app then waits on the update dialog before it goes on.
     */
    public JSONObject upgrade;
    public boolean upgradeAtLogin;
    /**
     * Session token (the session cookie and the suid) to uid.
     */
    public final Map<String, Long> sessions = new HashMap<>();
    /**
     * Uid to the push service and token that setPushToken reported last ("mipush <token>").
     */
    public final Map<Long, String> pushTokens = new HashMap<>();
    /**
     * Uploaded files by attachment id.
     */
    public final Map<String, ApiServer.Part> attachments = new HashMap<>();
    /**
     * Interactive classes, red packets, classroom TVs and micro-courses: the seed's "interactive"
     * part, which InteractiveApi keeps up to date.
     */
    public final JSONObject interactive;

    // ---- home, web pages and routes (HomeApi) ----
    /**
     * The home menu's sections: each item opens a page route (page, args with {placeholders}) or a
     * web page of this server (web).
     */
    public final JSONArray homeMenu;
    /**
     * The home banners: title and the web page each opens.
     */
    public final JSONArray homeBanners;
    // RestApi: the "me" page menu (MeMenuGroup list) and the pupils' study-bag files, each with its
    // owner's uid, an attachment id and its text.
    public final JSONArray meMenu;
    public final JSONArray studyBag;
    // Class circle, notices, homework, honors and school ethos (CircleApi), seeded from the seed's
    // "circle" part.
    /**
     * Topics in the order they were posted: id, author, groups, topicType, content, attach (as
     * AttachV2 reads it), praises, comments, receivers ...
     */
    public final List<JSONObject> topics = new ArrayList<>();
    /**
     * Honors: id, name, templateId, type (-1 praise, -2 to improve), categoryId (a sub-category),
     * owner (0 for the school's, else the teacher who created it).
     */
    public final List<JSONObject> honors = new ArrayList<>();
    public final JSONArray honorTemplates;
    public final JSONArray activities;
    /**
     * Days (yyyy-MM-dd) on which each user signed in; the seed's are relative to today.
     */
    public final Map<Long, List<String>> checkIns = new HashMap<>();
    public long lastId = 10000;

    public State() {
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            school = seed.getJSONObject("school");
            JSONArray array = seed.getJSONArray("classes");
            for (int i = 0; i < array.length(); i++) {
                classes.add(array.getJSONObject(i));
            }
            array = seed.getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                users.put(array.getJSONObject(i).getLong("uid"), array.getJSONObject(i));
            }
            subjects = seed.getJSONArray("subjects");
            honorCategories = seed.getJSONArray("honorCategories");
            loadScoreAttendQa(seed);
            homeMenu = seed.getJSONArray("homeMenu");
            homeBanners = seed.getJSONArray("homeBanners");
            meMenu = seed.getJSONArray("meMenu");
            studyBag = seed.getJSONArray("studyBag");
            JSONObject circle = seed.getJSONObject("circle");
            array = circle.getJSONArray("honors");
            for (int i = 0; i < array.length(); i++) {
                honors.add(array.getJSONObject(i));
            }
            honorTemplates = circle.getJSONArray("honorTemplates");
            array = circle.getJSONArray("checkIns");
            for (int i = 0; i < array.length(); i++) {
                List<String> days = new ArrayList<>();
                JSONArray ago = array.getJSONObject(i).getJSONArray("daysAgo");
                for (int j = 0; j < ago.length(); j++) {
                    days.add(LocalDate.now().minusDays(ago.getLong(j)).toString());
                }
                checkIns.put(array.getJSONObject(i).getLong("uid"), days);
            }
            activities = circle.getJSONArray("activities");
            interactive = seed.getJSONObject("interactive");
            loadAccount(seed.getJSONObject("account"));
        } catch (Exception e) {
            throw new RuntimeException("stand-in seed unreadable", e);
        }
    }

    public JSONObject userByMobile(String mobile) {
        for (JSONObject user : users.values()) {
            if (user.optString("mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user as others may see it: the record less its password; null for an unknown uid.
     */
    public JSONObject publicUser(long uid) throws Exception {
        JSONObject user = users.get(uid);
        if (user == null) {
            return null;
        }
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    public JSONObject group(long gid) {
        for (JSONObject group : classes) {
            if (group.optLong("groupid") == gid) {
                return group;
            }
        }
        return null;
    }

    /**
     * Whether the group is the school's and the user its manager.
     */
    public boolean manages(long uid, long gid) {
        return gid == school.optLong("gid") && uid == school.optLong("manager");
    }

    public List<JSONObject> classesOf(long uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject group : classes) {
            if (contains(group.optJSONArray("teachers"), uid)) {
                list.add(group);
            }
        }
        return list;
    }

    public static boolean contains(JSONArray array, long value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optLong(i) == value) {
                return true;
            }
        }
        return false;
    }

    // ---- scores, attendance and Q&A (ScoreApi, AttendanceApi, AskApi) ----

    /**
     * Score reports: id, groupId, owner, name, maxScore, date, courseType, testType, levelDef,
     * joinAnaly, createTs, and scores (pupil uid to score, -1 for absent).
     */
    public final List<JSONObject> reports = new ArrayList<>();
    /**
     * Scores sent to pupils: reportId, uid, teacher, sendType, comment, ts.
     */
    public final List<JSONObject> scoreMessages = new ArrayList<>();
    public JSONArray commentTemplates;
    /**
     * One day's sign-in of one person: uid, classid, date (day start), signin, signout (0 for
     * none), remark; seeded relative to today.
     */
    public final List<JSONObject> signins = new ArrayList<>();
    /**
     * Leaves asked for: uid, classid, start, stop, type, comment.
     */
    public final List<JSONObject> leaves = new ArrayList<>();
    public JSONArray askCategories;
    /**
     * Questions: id, sender, groupIds, categoryId, title, attachs, time, followers, forwarders,
     * answers (sender, replyUid, content, time).
     */
    public final List<JSONObject> questions = new ArrayList<>();

    private void loadScoreAttendQa(JSONObject seed) throws Exception {
        commentTemplates = seed.getJSONArray("commentTemplates");
        askCategories = seed.getJSONArray("askCategories");
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        JSONArray array = seed.getJSONArray("reports");
        for (int i = 0; i < array.length(); i++) {
            JSONObject report = array.getJSONObject(i);
            report.put("date", today - report.getLong("daysAgo") * 86400).put("createTs", report.getLong("date"));
            reports.add(report);
        }
        array = seed.getJSONArray("signins");
        for (int i = 0; i < array.length(); i++) {
            JSONObject signin = array.getJSONObject(i);
            long day = today - signin.getLong("daysAgo") * 86400;
            signins.add(signin.put("date", day).put("signin", clock(day, signin.optString("in")))
                    .put("signout", clock(day, signin.optString("out"))));
        }
        array = seed.getJSONArray("questions");
        for (int i = 0; i < array.length(); i++) {
            JSONObject question = array.getJSONObject(i);
            questions.add(question.put("time", System.currentTimeMillis() / 1000 - question.getLong("hoursAgo") * 3600)
                    .put("attachs", new JSONArray()).put("followers", new JSONArray())
                    .put("forwarders", new JSONArray()).put("answers", new JSONArray()));
        }
    }

    /**
     * "07:45" on the given day, in seconds; 0 for no time.
     */
    private static long clock(long day, String time) {
        return time.isEmpty() ? 0 : day + LocalTime.parse(time).toSecondOfDay();
    }

    /**
     * The items of one page (pageIndex from 0) of a list.
     */
    public static <T> List<T> pageOf(List<T> list, int pageIndex, int pageSize) {
        int from = Math.min(Math.max(pageIndex, 0) * pageSize, list.size());
        return list.subList(from, Math.min(from + pageSize, list.size()));
    }

    /**
     * How many pages of pageSize a list of size items fills.
     */
    public static int pageCount(int size, int pageSize) {
        return pageSize <= 0 ? 0 : (size + pageSize - 1) / pageSize;
    }

    // ---- account, school pages and children (AccountApi) ----

    /**
     * The parents' children, as MyChildInfo reads them: uid, username, avatar, parents, and
     * school (schoolId, classes, cardNum, stuNum, image, isRecharge, rechargeEnd, charges), and
     * identifyImages (angle, angle_name, current, history).
     */
    public final Map<Long, JSONObject> children = new LinkedHashMap<>();
    /**
     * The school showcase pages (School), the campus activities (EventModel), the campus safety
     * and highlight records (IschoolNotify with classify), the congestion checks (ActionItem with
     * sid), and the deploy html pages by name.
     */
    public JSONArray schoolPages, schoolActivities, ischoolNotifies, congestionActions;
    public JSONObject deployPages;
    /**
     * SMS codes sent for a new mobile number, and the reset-password SMS by id: mobile and code.
     */
    public final Map<String, String> mobileCodes = new HashMap<>();
    public final Map<String, String[]> resetCodes = new HashMap<>();
    /**
     * Reminder switch ("on" or "off") by device id, and home page visits by others, by uid.
     */
    public final Map<String, String> switchStatus = new HashMap<>();
    public final Map<Long, Integer> homeVisits = new HashMap<>();

    private void loadAccount(JSONObject seed) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONArray array = seed.getJSONArray("children");
        for (int i = 0; i < array.length(); i++) {
            JSONObject child = array.getJSONObject(i);
            JSONArray schools = child.getJSONArray("school");
            for (int j = 0; j < schools.length(); j++) {
                JSONObject school = schools.getJSONObject(j);
                school.put("rechargeEnd", now + school.optLong("rechargeDays") * 86400);
                JSONArray charges = school.getJSONArray("charges");
                for (int k = 0; k < charges.length(); k++) {
                    charges.getJSONObject(k).put("payTs", now - charges.getJSONObject(k).getLong("daysAgo") * 86400);
                }
            }
            children.put(child.getLong("uid"), child.put("identifyImages", new JSONArray()));
        }
        schoolPages = seed.getJSONArray("schoolPages");
        schoolActivities = seed.getJSONArray("activities");
        ischoolNotifies = seed.getJSONArray("notifies");
        congestionActions = seed.getJSONArray("actions");
        for (JSONArray timed : new JSONArray[] {ischoolNotifies, congestionActions}) {
            for (int i = 0; i < timed.length(); i++) {
                timed.getJSONObject(i).put("createTs", now - timed.getJSONObject(i).getLong("minutesAgo") * 60);
            }
        }
        deployPages = seed.getJSONObject("pages");
        upgrade = seed.getJSONObject("upgrade");
    }
}

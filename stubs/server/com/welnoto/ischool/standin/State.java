// Stand-in for the school server's data: seeded from seed.json, changed by the endpoints, kept in memory.
package com.welnoto.ischool.standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
     * The version that checkUpdate and the login offer; null offers none.
     */
    public JSONObject upgrade;
    /**
     * Session token (the session cookie and the suid) to uid.
     */
    public final Map<String, Long> sessions = new HashMap<>();
    /**
     * Uploaded files by attachment id.
     */
    public final Map<String, ApiServer.Part> attachments = new HashMap<>();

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
     * The posted topics (id, author, topicType, content, attach, createTs in milliseconds), kept by
     * the circle's stand-in (CircleApi declares the same list); the user home page lists a user's own.
     */
    public final List<JSONObject> topics = new ArrayList<>();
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
    }
}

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
    /**
     * Interactive classes, red packets, classroom TVs and micro-courses: the seed's "interactive"
     * part, which InteractiveApi keeps up to date.
     */
    public final JSONObject interactive;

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
            interactive = seed.getJSONObject("interactive");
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
}

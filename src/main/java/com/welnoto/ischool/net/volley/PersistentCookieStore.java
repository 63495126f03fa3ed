/*
 * Keeps cookies in an in-memory CookieStore and mirrors them to SharedPreferences as a JSON array
 * under "cookies", so they survive a process restart. The constructor loads the saved cookies.
 * Each add, remove and removeAll rewrites the whole array through save. HttpCookie holds max-age
 * relative to when the cookie was made, so mCreated records a time for each cookie. From it, save
 * stores an absolute expiresAt and load turns that back into a remaining max-age, dropping cookies
 * that have expired. The public methods are synchronized on the store.
 */
package com.welnoto.ischool.net.volley;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存在SharedPreferences中的Cookie存储，进程重启后Cookie仍然有效
 */
public class PersistentCookieStore implements CookieStore {
    private static final String KEY_COOKIES = "cookies";

    /**
     * Holds the live cookies; every read method delegates to it.
     */
    private final CookieStore mStore = new CookieManager().getCookieStore();
    private final SharedPreferences mPreferences;
    /**
     * Milliseconds at which each cookie was added or loaded, keyed by the cookie object; save adds
     * max-age to it.
     */
    private final Map<HttpCookie, Long> mCreated = new HashMap<>();

    public PersistentCookieStore(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        load();
    }

    private void load() {
        try {
            // A missing preference parses as an empty array. A malformed entry throws out of the
            // loop, so it and every later entry are skipped, while earlier ones stay loaded.
            JSONArray array = new JSONArray(mPreferences.getString(KEY_COOKIES, "[]"));
            long now = System.currentTimeMillis();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                HttpCookie cookie = new HttpCookie(obj.getString("name"), obj.getString("value"));
                cookie.setDomain(obj.optString("domain", null));
                cookie.setPath(obj.optString("path", null));
                cookie.setSecure(obj.optBoolean("secure"));
                cookie.setVersion(obj.optInt("version"));
                // -1 marks a cookie saved without expiry, which stays a session cookie. Example:
                // with expiresAt = now + 90500, max-age becomes 90 s because integer division
                // truncates. With expiresAt <= now the cookie is skipped.
                long expiresAt = obj.optLong("expiresAt", -1);
                if (expiresAt >= 0) {
                    if (expiresAt <= now) {
                        continue;
                    }
                    cookie.setMaxAge((expiresAt - now) / 1000);
                }
                // Reset to now because the max-age was just recomputed from now.
                mCreated.put(cookie, now);
                String uri = obj.optString("uri", null);
                mStore.add(uri == null ? null : URI.create(uri), cookie);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        long now = System.currentTimeMillis();
        try {
            for (URI uri : mStore.getURIs()) {
                for (HttpCookie cookie : mStore.get(uri)) {
                    JSONObject obj = new JSONObject();
                    obj.put("uri", uri.toString());
                    obj.put("name", cookie.getName());
                    obj.put("value", cookie.getValue());
                    obj.putOpt("domain", cookie.getDomain());
                    obj.putOpt("path", cookie.getPath());
                    obj.put("secure", cookie.getSecure());
                    obj.put("version", cookie.getVersion());
                    // A negative max-age marks a session cookie and is saved without expiresAt.
                    // Example: created at 1000 ms with max-age 60 gives expiresAt 61000.
                    if (cookie.getMaxAge() >= 0) {
                        Long created = mCreated.get(cookie);
                        obj.put("expiresAt", (created == null ? now : created) + cookie.getMaxAge() * 1000);
                    }
                    array.put(obj);
                }
            }
        } catch (JSONException e) {
            // Even after a JSON failure, the entries built so far are still written below.
            e.printStackTrace();
        }
        // apply writes to disk asynchronously, so a slow save does not block the synchronized
        // caller.
        mPreferences.edit().putString(KEY_COOKIES, array.toString()).apply();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // Recorded before adding, so save already has this cookie's creation time.
        mCreated.put(cookie, System.currentTimeMillis());
        mStore.add(uri, cookie);
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = mStore.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = mStore.removeAll();
        save();
        return removed;
    }
}

/*
 * Keeps a subclass's settings in an in-memory map loaded from a private SharedPreferences file,
 * and writes the whole map back on save. A subclass must call init before anything else. init
 * opens the file named by getConfigFilePath and copies each stored entry into the map, turning
 * strings with the "set:" prefix back into string sets. getProperty and setProperty only touch the
 * map, under its lock, so a change reaches the file only when save runs. clear empties both the
 * map and the file.
 */
package com.welnoto.ischool.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.welnoto.ischool.common.Environment;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 配置文件、项目设置文件封装
 */
public abstract class ConfigFileBase {
    private static final String TAG = ConfigFileBase.class.getName();

    /**
     * Null until init runs, so clear and save throw NullPointerException if called before it.
     */
    SharedPreferences mSharedPreferences;

    /**
     * Shared state that getProperty and setProperty read and write while holding its own lock.
     */
    HashMap<String, Object> mDictProps = new HashMap<>();

    protected ConfigFileBase() {
    }

    protected void init() {
        mSharedPreferences = Environment.getAppContext().getSharedPreferences(getConfigFilePath(), Context.MODE_PRIVATE);
        Map<String, ?> all = mSharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            if (value != null && value instanceof String) {
                String str = (String) value;
                if (str.startsWith("set:")) {//集合类
                    // Reverses the encoding putStringSet uses before API 11. The prefix is dropped
                    // and the rest is split on "|", which is escaped because split takes a regex,
                    // so "set:a|b" becomes {a, b}. Any stored string that begins with the prefix
                    // is read back as a set, not as a string.
                    String[] split = str.substring("set:".length()).split("\\|");
                    Set<String> stringSet = new HashSet<>();
                    Collections.addAll(stringSet, split);
                    mDictProps.put(entry.getKey(), stringSet);
                } else {
                    mDictProps.put(entry.getKey(), value);
                }
            } else {
                mDictProps.put(entry.getKey(), value);
            }
        }
    }

    protected <T> T getProperty(String key, T defaultValue) {
        synchronized (mDictProps) {
            Object v = mDictProps.get(key);
            if (v == null) return defaultValue;
            // Unchecked cast: a stored value whose type differs from defaultValue, such as an
            // Integer read as a Long, fails with ClassCastException at the caller. A key mapped to
            // null also returns the default.
            return (T) v;
        }
    }

    protected <T> void setProperty(String key, T value) {
        synchronized (mDictProps) {
            mDictProps.put(key, value);
        }
    }

    public void clear() {
        mDictProps.clear();
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.clear();
        // apply writes the cleared file asynchronously.
        edit.apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void putStringSet(SharedPreferences.Editor edit, String key, Set<String> value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            edit.putStringSet(key, value);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("set:");
            if (value != null) {

                for (String s : value) {
                    // The first element goes in without a separator and each later one is preceded
                    // by "|". A null set stores only the prefix.
                    if (sb.length() > "set:".length()) {
                        sb.append("|" + s);
                    } else {
                        sb.append(s);
                    }
                }
            }
            edit.putString(key, sb.toString());
        }
    }

    public synchronized void save() {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // The file is cleared first and then refilled from the map, so keys missing from the map
        // or mapped to null disappear from storage.
        edit.clear();
        for (Map.Entry<String, Object> objectEntry : mDictProps.entrySet()) {
            Object value = objectEntry.getValue();
            if (value == null) continue;
            Class<?> aClass = value.getClass();
            // Only Boolean, Float, Integer, Long, String and Set values can be stored. A Double or
            // any other type throws below, before apply, so nothing from that save is written.
            if (Boolean.class == aClass) {
                edit.putBoolean(objectEntry.getKey(), (Boolean) value);
            } else if (Float.class == aClass) {
                edit.putFloat(objectEntry.getKey(), (Float) value);
            } else if (Integer.class == aClass) {
                edit.putInt(objectEntry.getKey(), (Integer) value);
            } else if (Long.class == aClass) {
                edit.putLong(objectEntry.getKey(), (Long) value);
            } else if (String.class == aClass) {
                edit.putString(objectEntry.getKey(), (String) value);
            } else if (value instanceof Set) {
                // The set's elements are passed on as strings. putStringSet stores them natively
                // from API 11 and as one prefixed string before that.
                putStringSet(edit, objectEntry.getKey(), (Set) value);
            } else {
                String msg = "不支持的存储类型：" + aClass.toString();
                Log.e(TAG, msg);
                throw new IllegalArgumentException(msg);
            }
        }
        edit.apply();
    }

    protected String getConfigFilePath() {
        // Default preferences file name; a subclass overrides it to use its own file.
        return "config_file";
    }
}

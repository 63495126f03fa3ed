package com.welnoto.ischool.db;

import android.content.ContentValues;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.CrashReportException;

import java.lang.reflect.Field;
import java.util.Map;

public class ContentValuesExtensions {
    static public void put(ContentValues values, String key, Object value) {
        try {
            // Reflection on the private "mValues" map lets a value of any type be stored,
            // bypassing the typed put overloads; any failure is only reported, so the key is
            // silently left unset.
            Field field;
            try {
                field = ContentValues.class.getDeclaredField("mMap"); // Android 10 and later; mValues stays null
            } catch (NoSuchFieldException e) {
                field = ContentValues.class.getDeclaredField("mValues");
            }
            field.setAccessible(true);
            ((Map) field.get(values)).put(key, value);
        } catch (Exception e) {
            CrashReport.postCatchedException(new CrashReportException(e)); // bugly会将异常上报
        }
    }
}

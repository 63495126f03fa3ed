/*
 * Wraps SQLiteOpenHelper so that its create and upgrade callbacks are handed to a supplied
 * IDbInitialize. It also reads one cursor column as a Java value of a requested class.
 */
package com.welnoto.ischool.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnoto.ischool.common.Convert;

import java.util.Date;

public class OrmSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Must be non-null, since both lifecycle callbacks call it directly.
     */
    private IDbInitialize mDbInit;

    public OrmSQLiteHelper(Context context, IDbInitialize dbInit, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        mDbInit = dbInit;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        mDbInit.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        mDbInit.onUpgrade(database, oldVersion, newVersion);
    }

    /**
     * Chooses the cursor getter by the requested class and treats primitive and boxed forms alike.
     * A boolean is stored as an integer, so 0 gives false and 1 or 5 gives true. A Date is read as
     * a long Unix timestamp. Any other class, such as byte[] or char, throws.
     */
    public Object getColumnValue(Cursor cursor, int columnIndex, Class<?> columnClazz) {
        if (columnClazz == String.class) {
            return cursor.getString(columnIndex);
        } else if (columnClazz == boolean.class || columnClazz == Boolean.class) {
            return cursor.getInt(columnIndex) != 0;
        } else if (columnClazz == short.class || columnClazz == Short.class) {
            return cursor.getShort(columnIndex);
        } else if (columnClazz == int.class || columnClazz == Integer.class) {
            return cursor.getInt(columnIndex);
        } else if (columnClazz == long.class || columnClazz == Long.class) {
            return cursor.getLong(columnIndex);
        } else if (columnClazz == float.class || columnClazz == Float.class) {
            return cursor.getFloat(columnIndex);
        } else if (columnClazz == double.class || columnClazz == Double.class) {
            return cursor.getDouble(columnIndex);
        } else if (columnClazz == Date.class) {
            return Convert.unixTimestampToDate(cursor.getLong(columnIndex));
        } else {
            throw new RuntimeException("不支持的类型：" + columnClazz.getName());
        }
    }
}

/*
 * Schema creation and version migration callbacks that OrmSQLiteHelper forwards to.
 */
package com.welnoto.ischool.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * sql数据库操作接口
 */
public interface IDbInitialize {
    void onCreate(SQLiteDatabase database);
    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}

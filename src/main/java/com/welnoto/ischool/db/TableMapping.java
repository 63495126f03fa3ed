/*
 * Builds and caches, per model class, the reflection mapping between its fields and the table's
 * columns. Each non-static, non-final field becomes a Column, unless it is marked DbIgnore or
 * itself holds an IDbModel, which goes into the foreign-model list. The primary key is picked by
 * matching column names against the class's DbDataPrimaryKey value, and the rowid by the DbRowId
 * annotation. An optional onAfterFillDbModel(Cursor) hook is found when the class carries
 * DbCustomFill. Column wraps field reads and writes so that reflection failures are reported
 * instead of thrown.
 */
package com.welnoto.ischool.db;

import android.database.Cursor;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.ClassExtensions;
import com.welnoto.ischool.common.CrashReportException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;

/**
 *  Represents a entry mapping to a table.
 */
public class TableMapping {

    /**
     * Cache of mappings by class; reads and writes are guarded by synchronizing on this map in
     * get().
     */
    private static final HashMap<Class<?>, TableMapping> mTableMappings = new HashMap<>();

    public Class<?> mappedType;
    public String tableName;
    public Column[] columns;
    /**
     * Column whose name equals the DbDataPrimaryKey value, or null; if several match, the last
     * field scanned wins.
     */
    public Column dataPrimaryKey;
    /**
     * Field marked DbRowId, or null; the last such field wins.
     */
    public Column rowId;
    /**
     * IDbModel-typed fields, filled from joined columns by the query helper rather than stored as
     * columns.
     */
    public Column[] foreignModels;

    /**
     * onAfterFillDbModel(Cursor) hook, or null when DbCustomFill is absent or the method was not
     * found.
     */
    public Method customFill;

    public TableMapping(Class<?> type) {
        this.mappedType = type;
        // The table name is the class's simple name, so classes with the same simple name in
        // different packages map to the same table.
        tableName = type.getSimpleName();
        DbDataPrimaryKey dbDataPrimaryKey = type.getAnnotation(DbDataPrimaryKey.class);
        // The key is given as a column name, so a field carrying a DbAlias must be matched by its
        // alias.
        String dataPrimaryKeyName =  dbDataPrimaryKey != null ? dbDataPrimaryKey.value() : null;
        LinkedList<Column> columnsList = new LinkedList<Column>();
        LinkedList<Column> foreignsList = new LinkedList<Column>();
        Column column;

        for(Field field : ClassExtensions.getAllDeclaredFields(type)) {
            int modifiers = field.getModifiers();
            // Static and final fields are never mapped.
            if(Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            // This check comes before DbIgnore, so an IDbModel field is put in the foreign list
            // even if it is marked DbIgnore.
            if(IDbModel.class.isAssignableFrom(field.getType())) {
                // 外联相应的模型字段，不加入 columns 数组
                field.setAccessible(true);
                column = new Column(field, dataPrimaryKeyName);
                foreignsList.add(column);
            }
            else if(field.getAnnotation(DbIgnore.class) != null) {
                // 忽略字段
                continue;
            }
            else {
                field.setAccessible(true);
                column = new Column(field, dataPrimaryKeyName);
                // A column can be both the data primary key and the rowid.
                if(column.isPrimaryKey) {
                    dataPrimaryKey = column;
                }
                if(column.isRowId) {
                    rowId = column;
                }
                columnsList.add(column);
            }
        }

        // Array order follows the field order from getAllDeclaredFields, and that is the order
        // used to build write values.
        columns = columnsList.toArray(new Column[columnsList.size()]);
        foreignModels = foreignsList.toArray(new Column[foreignsList.size()]);

        DbCustomFill dbCustomFill = type.getAnnotation(DbCustomFill.class);
        if(dbCustomFill != null) {
            // A missing hook is reported without throwing, and the mapping is still used without a
            // custom fill.
            customFill = ClassExtensions.getDeclaredMethod(type, "onAfterFillDbModel", Cursor.class);
            if(customFill == null) {
                CrashReport.postCatchedException(new CrashReportException(type.getName() +
                        " 指定了DbCustomFill属性，但未实现onAfterFillDbModel方法！", new RuntimeException()));
            }
            else {
                customFill.setAccessible(true);
            }
        }
    }


    /**
     * Linear, case-insensitive search over stored columns only; the first match wins and
     * foreign-model fields are never returned.
     */
    public Column getColumnByName(String name) {
        for (Column column : columns) {
            if (column.name.equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }


    /**
     * Rejects non-model classes before locking, then builds each mapping at most once and returns
     * the shared instance on later calls.
     */
    public static <T> TableMapping get(Class<T> type) {
        if (!IDbModel.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " not IDbModel");
        }
        synchronized (mTableMappings) {
            TableMapping map = mTableMappings.get(type);
            if (map == null) {
                map = new TableMapping(type);
                mTableMappings.put(type, map);
            }
            return map;
        }
    }



    /**
     * One mapped field with its column name and key flags.
     */
    public static class Column {
        public String name;
        public Class<?> propertyType;
        public Field property;

        /**
         * 是否是主键
         */
        public boolean isPrimaryKey;

        /**
         * 是否是rowId
         */
        public boolean isRowId;

        public Column(Field property, String dataPrimaryKeyName) {
            DbAlias dbAlias = property.getAnnotation(DbAlias.class);
            // DbAlias overrides the field name as the column name.
            name = dbAlias != null ? dbAlias.value() : property.getName();
            this.property = property;
            propertyType = property.getType();
            // With no DbDataPrimaryKey annotation the key name is null, so equals is false for
            // every column.
            isPrimaryKey = name.equals(dataPrimaryKeyName);
            DbRowId dbRowId = property.getAnnotation(DbRowId.class);
            isRowId = dbRowId != null;
        }

        /**
         * Reflection errors are reported and give null, so callers cannot tell a failed read from
         * a stored null.
         */
        public Object getProperty(Object obj) {
            try {
                return property.get(obj);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException("不能读取字段"
                        + property.getName() + "的值", ex));
                return null;
            }
        }

        /**
         * A failed write is reported and leaves the field unchanged.
         */
        public void setProperty(Object obj, Object val) {
            try {
                property.set(obj, val);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException("不能设置字段"
                        + property.getName() + "的值", ex));
            }
        }

    }
}

/*
 * Gives subclasses reference-counted access to one SQLite database with reflection-driven object
 * mapping built on TableMapping. Each public or protected operation brackets its work with
 * openDatabase/closeDatabase. The constructor's own open keeps the count above zero, so the
 * connection stays open between calls until close() releases it. Reads turn cursor rows into model
 * instances through the nested QueryHelper. Writes build ContentValues from mapped fields and pick
 * a row by rowid or by the declared data primary key. Each *Async variant wraps the synchronous
 * call and runs it on the shared cached thread pool, reporting through an optional callback.
 */
package com.welnoto.ischool.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.AsyncCallbackHelper;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ISyncWrapper;
import com.welnoto.ischool.util.CoderHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SQLiteDbService implements IDbInitialize, Closeable {

    /**
     * Number of outstanding openDatabase calls; the connection is created when this goes from 0 to
     * 1 and closed when it returns to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Helper that creates the database and upgrades it using this service as its initializer; it
     * also converts cursor columns to Java values.
     */
    protected OrmSQLiteHelper mDbContext = null;
    /**
     * Live connection while the open count is above zero, null after the last close.
     */
    SQLiteDatabase mDatabase;


    /**
     * The helper receives this instance before any subclass constructor runs, so subclass state is
     * not yet set when the helper is built.
     */
    protected SQLiteDbService(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        mDbContext = new OrmSQLiteHelper(context, this, name, factory, version);
        // This open has no matching close here, which keeps the counter at 1 after construction;
        // every later bracketed call only moves it between 1 and 2, and only close() brings it to
        // 0.
        openDatabase();
    }


    /**
     * Compares the open database's version against the subclass's getDbVersion(); relies on
     * mDatabase being open, which holds until close().
     */
    public boolean needUpgrade() {
       return mDatabase.needUpgrade(getDbVersion());
    }


    /**
     * Releases the reference taken in the constructor; once other in-flight operations have also
     * finished, the connection is closed and set to null.
     */
    @Override
    public void close() {
        closeDatabase();
    }


    /**
     *  Close cursor without throw exception
     *
     * @param cursor Cursor instance
     */
    private void closeCursor(Cursor cursor) {
        try {
            if(cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     *  Query models, optionally filling a joined foreign model into each one.
     *  Errors are reported and the rows read so far are returned.
     */
    protected <M> List<M> query(Class<M> modelClass, Class<?> foreignClass, String selectSql, Object... args) {
        LinkedList<M> result = new LinkedList<M>();
        Cursor c = null;
        openDatabase();
        try {
            // The helper maps result columns to model fields lazily on the first row and reuses
            // those indices for every later row of this cursor.
            QueryHelper queryHelper = new QueryHelper(mDbContext, modelClass, foreignClass);
            String[] sArgs = QueryHelper.convertQueryArgs(args);
            // Any exception from here on is reported and swallowed, so a failure partway returns
            // the models read before it, and a failure before the first row returns an empty list.
            c = mDatabase.rawQuery(selectSql, sArgs);
            while(c.moveToNext()) {
                M model = (M) queryHelper.getModelByCursor(c);
                result.add(model);
            }
        }
        catch (Exception ex){
            CrashReport.postCatchedException(new CrashReportException(ex));
        }
        finally {
            closeCursor(c);
            closeDatabase();
        }
        return result;
    }


    /**
     * Same as the three-argument form with no foreign model, so each row becomes one plain model.
     */
    protected <M> List<M> query(Class<M> modelClass, String selectSql, Object... args) {
        return query(modelClass, null, selectSql, args);
    }


    /**
     * The args array is passed as-is and read later on a pool thread, so it should not be changed
     * after this call.
     */
    protected <M> void queryAsync(final Class<M> modelClass, final Class<?> foreignClass, final String selectSql,
                                  final Object[] args, IAsyncCallback<List<M>> callback) {
        startAsync(new ISyncWrapper<List<M>>() {
            @Override
            public List<M> run() {
                return query(modelClass, foreignClass, selectSql, args);
            }
        }, callback);
    }


    /**
     * No foreign model is filled; the callback receives the list on completion, including a
     * partial or empty list after a caught error.
     */
    protected <M> void queryAsync(final Class<M> modelClass, final String selectSql,
                                  final Object[] args, IAsyncCallback<List<M>> callback) {
        startAsync(new ISyncWrapper<List<M>>() {
            @Override
            public List<M> run() {
                return query(modelClass, null, selectSql, args);
            }
        }, callback);
    }


    /**
     * Returns the first row only: as a mapped model when the type implements IDbModel, otherwise
     * as the value of column 0 converted to the type; null when there are no rows or when an error
     * was reported.
     */
    protected <T> T firstOrDefault(Class<T> type, String selectSql, Object ... args) {
        Cursor c = null;
        T result;
        openDatabase();
        try {
            // Decides between full model mapping and single-scalar reading, e.g. a "select
            // count(*)" query with Integer.class takes the scalar path.
            boolean isModel = IDbModel.class.isAssignableFrom(type);
            QueryHelper queryHelper = isModel ? new QueryHelper(mDbContext, type, null) : null;
            String[] sArgs = QueryHelper.convertQueryArgs(args);
            c = mDatabase.rawQuery(selectSql, sArgs);
            if (c.moveToNext()) {
                if (isModel) {
                    result = (T) queryHelper.getModelByCursor(c);
                }
                else {
                    result = (T) mDbContext.getColumnValue(c, 0, type);
                }
                // Returning inside try still runs the finally block, so the cursor and the open
                // reference are released on this path too.
                return result;
            }
        }
        catch (Exception ex){
            CrashReport.postCatchedException(new CrashReportException(ex));
        }
        finally {
            closeCursor(c);
            closeDatabase();
        }
        // Reached when the cursor is empty or an exception was caught.
        return null;
    }


    protected <T> void firstOrDefaultAsync(final Class<T> type, final String selectSql, final Object[] args,
                                           IAsyncCallback<T> callback) {
        startAsync(new ISyncWrapper<T>() {
            @Override
            public T run() {
                return firstOrDefault(type, selectSql, args);
            }
        }, callback);
    }


    /**
     *  Execute sql
     *
     * @param sql SQL statement
     * @param args     Arguments
     */
    protected void execSQL(String sql, Object... args) {
        // Unlike query, exceptions from execSQL are not caught, so they reach the caller; the
        // finally still releases the open reference.
        openDatabase();
        try {
            mDatabase.execSQL(sql, args);
        }
        finally {
            closeDatabase();
        }
    }


    /**
     * A thrown SQL error surfaces through the callback's onError, or is printed when no callback
     * is given.
     */
    protected void execSQLAsync(final String sql, final Object[] args,
                                IAsyncCallback<Void> callback) {
        ISyncWrapper<Void> syncWrapper = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL(sql, args);
                return null;
            }
        };
        startAsync(syncWrapper, callback);
    }


    /**
     *  Replace or insert many model.
     *
     * @param models IDbModel or array of IDbModel
     */
    protected void replaceModel(IDbModel... models) {
        // An empty call is rejected with an exception instead of doing nothing.
        if((models == null) || (models.length < 1)) {
             throw new IllegalArgumentException("model is null");
        }
        // The mapping comes from the first model's class and is applied to every model, so all
        // models are expected to share that class.
        TableMapping tableMapping = TableMapping.get(models[0].getClass());
        openDatabase();
        try {
            for(IDbModel model : models) {
                ContentValues values = new ContentValues();
                for(TableMapping.Column column : tableMapping.columns) {
                    // The rowid column is left out so SQLite assigns it; REPLACE then deletes any
                    // row that conflicts on a unique or primary key and inserts a new one.
                    if(column.isRowId) {
                        continue;
                    }
                    Object columnValue = column.getProperty(model);
                    ContentValuesExtensions.put(values, column.name, columnValue);
                }
                // The table name is bracket-quoted so names that clash with SQL keywords still
                // work.
                long rowId = mDatabase.replace("[" + tableMapping.tableName + "]", null, values);
                // A -1 result is reported but not thrown, and the loop goes on with the next
                // model.
                if(rowId == -1) {
                    CrashReport.postCatchedException(
                            new CrashReportException("插入或替换数据失败！" + tableMapping.tableName,
                                    new RuntimeException()));
                }
                // Writes the new rowid back into the model, e.g. a fresh insert that gets rowid 42
                // leaves 42 in the model's DbRowId field; on failure -1 is written.
                if(tableMapping.rowId != null) {
                    tableMapping.rowId.setProperty(model, rowId);
                }
            }
        }
        finally {
            closeDatabase();
        }
    }


    /**
     *  Async replace or insert many model
     *
     * @param callback Callback instance
     * @param models   IDbModel or array of IDbModel
     */
    public void replaceModelAsync(IAsyncCallback<Void> callback, final IDbModel... models) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                replaceModel(models);
                return null;
            }
        }, callback);
    }


    /**
     *  Update many model
     *
     * @param models IDbModel or array of IDbModel
     */
    protected void updateModel(IDbModel... models) {
        if((models == null) || (models.length < 1)) {
            throw new IllegalArgumentException("model is null");
        }
        TableMapping tableMapping = TableMapping.get(models[0].getClass());
        openDatabase();
        try {
            for(IDbModel model : models) {
                ContentValues values = new ContentValues();
                for(TableMapping.Column column : tableMapping.columns) {
                    // The data primary key is used in the WHERE clause, so it is left out of the
                    // SET values and never changed by this update.
                    if(column.isPrimaryKey) {
                        continue;
                    }
                    Object columnValue = column.getProperty(model);
                    ContentValuesExtensions.put(values, column.name, columnValue);
                }
                String where = null;
                String[] whereArgs;
                TableMapping.Column pk = tableMapping.rowId;
                Long columnValue;
                // Rowid is preferred when positive; e.g. rowid 5 gives "name = ?" with argument
                // "5". A rowid of zero or less falls back to the data primary key, whose value is
                // compared as a string.
                if(pk != null && (columnValue = (Long) tableMapping.rowId.getProperty(model)) > 0) {
                    where = tableMapping.rowId.name + " = ?";
                    whereArgs = new String[] {columnValue.toString()};
                }
                else if(tableMapping.dataPrimaryKey != null) {
                    where = tableMapping.dataPrimaryKey.name + " = ?";
                    whereArgs = new String[] {tableMapping.dataPrimaryKey.getProperty(model).toString()};
                }
                else {
                    CrashReport.postCatchedException(
                            new CrashReportException("当前IDbModel没有指定rowid或主键：" + model.getClass().getName(),
                                    new RuntimeException()));
                    // With no key, this model is skipped rather than updating every row.
                    whereArgs = null;
                    continue;
                }
                // Models are updated one statement at a time without a transaction, so a failure
                // part-way leaves earlier models already updated.
                mDatabase.update("[" + tableMapping.tableName + "]",
                        values, where, whereArgs);
            }
        }
        finally {
            closeDatabase();
        }
    }


    /**
     *  Async update many model
     *
     * @param callback Callback instance
     * @param models   IDbModel or array of IDbModel
     */
    public void updateModelAsync(IAsyncCallback<Void> callback, final IDbModel... models) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                updateModel(models);
                return null;
            }
        }, callback);
    }


    /**
     *  Delete many model
     *
     * @param models IDbModel or array of IDbModel
     */
    protected void deleteModel(IDbModel... models) {
        if((models == null) || (models.length < 1)) {
            throw new IllegalArgumentException("model is null");
        }
        TableMapping tableMapping = TableMapping.get(models[0].getClass());
        openDatabase();
        try {
            for(IDbModel model : models) {
                String where = null;
                String[] whereArgs;
                TableMapping.Column pk = tableMapping.rowId;
                Long columnValue;
                // Row selection follows the same order as updateModel: a positive rowid first,
                // then the data primary key.
                if(pk != null && (columnValue = (Long) tableMapping.rowId.getProperty(model)) > 0) {
                    where = tableMapping.rowId.name + " = ?";
                    whereArgs = new String[] {columnValue.toString()};
                }
                else if(tableMapping.dataPrimaryKey != null) {
                    where = tableMapping.dataPrimaryKey.name + " = ?";
                    whereArgs = new String[] {tableMapping.dataPrimaryKey.getProperty(model).toString()};
                }
                else {
                    CrashReport.postCatchedException(
                            new CrashReportException("当前IDbModel没有指定rowid或主键：" + model.getClass().getName(),
                                    new RuntimeException()));
                    // As in updateModel, a model without a key is skipped.
                    whereArgs = null;
                    continue;
                }
                // Each model gets its own DELETE; no transaction spans the batch.
                mDatabase.delete("[" + tableMapping.tableName + "]", where, whereArgs);
            }
        }
        finally {
            closeDatabase();
        }
    }


    /**
     *  Async delete many model
     *
     * @param callback Callback instance
     * @param models   IDbModel or array of IDbModel
     */
    public void deleteModelAsync(IAsyncCallback<Void> callback, final IDbModel... models) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                deleteModel(models);
                return null;
            }
        }, callback);
    }


    /**
     *   Truncate table.
     *
     * @param tableName Table name
     */
    public void truncateTable(String tableName) {
        // The delete and the sequence reset share one transaction, so either both take effect or
        // neither does.
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // The table name is placed into the SQL text directly because identifiers cannot be
            // bound as parameters.
            mDatabase.execSQL(String.format("delete from [%s]", tableName));
            try {
                // Resets the AUTOINCREMENT counter; sqlite_sequence only exists once some
                // AUTOINCREMENT table has been created, so an error here is ignored and the delete
                // still commits.
                mDatabase.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[]{tableName});
            }
            catch (Exception e) {
            }
            mDatabase.setTransactionSuccessful();
        }
        finally {
            // Ends the transaction before releasing the open reference, so the connection cannot
            // be closed while the transaction is still open.
            mDatabase.endTransaction();
            closeDatabase();
        }
    }


    /**
     *  Start async work.
     *
     * @param syncWrapper Target work
     * @param callback    Nullable callback
     * @param <T>         Target work return type
     */
    protected <T> void startAsync(final ISyncWrapper<T> syncWrapper, final IAsyncCallback<T> callback) {
        // The wrapped work runs on a pool thread; the result or the error goes to the callback
        // through AsyncCallbackHelper.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    T result = syncWrapper.run();
                    if(callback != null) {
                        AsyncCallbackHelper.setOnComplete(callback, result);
                    }
                }
                catch (Exception ex) {
                    // query and firstOrDefault catch their own errors, so only the write and exec
                    // paths normally reach this branch.
                    if(callback != null) {
                        AsyncCallbackHelper.setOnError(callback, new IAsyncCallback.ErrorInfo(ex));
                    }
                    else {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // No ordering is promised between tasks; two async calls may run at the same time and
        // depend on the open counter to share the connection.
        CachedThreadPool.getInstance().execute(runnable);
    }


    /**
     *  Begin database transaction
     */
    protected void beginTransaction() {
        // Unlike the CRUD methods this does not call openDatabase; it uses the connection the
        // constructor keeps open, so calling it after close() fails.
        mDatabase.beginTransaction();
    }


    /**
     * Set database transaction flag to successful.
     */
    protected void setTransactionSuccessful() {
        // Must be called between beginTransaction and endTransaction on the same thread for the
        // work to commit.
        mDatabase.setTransactionSuccessful();
    }


    /**
     *  End database transaction.
     */
    protected void endTransaction() {
        // Commits if setTransactionSuccessful was called since beginTransaction, otherwise rolls
        // back.
        mDatabase.endTransaction();
    }


    /**
     *  Read SQL statements from an asset file; lines starting with "--" are skipped
     *  and each statement ends with ";".
     */
    protected LinkedList<String> getSqlsByAssets(String fileName) {
        LinkedList<String> result = new LinkedList<String>();
        AssetManager am = Environment.getAppContext().getAssets();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = am.open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            // Example: the lines "CREATE TABLE a (" and "id INTEGER);" become "CREATE TABLE a ( id
            // INTEGER);". A blank line still adds a space, and text after the last ";" is never
            // added.
            while((line = reader.readLine()) != null) {
                line = line.trim();
                // Comment lines are skipped only when "--" is at the start after trimming. Lines
                // are joined with a single space in place of the line break.
                if(!line.startsWith("--")) {
                    if(builder.length() > 0) {
                        builder.append(' ');
                    }
                    builder = builder.append(line);
                    // A statement ends only when a line ends with ";", so two statements on one
                    // line stay together as one entry.
                    if(line.endsWith(";")) {
                        String sql = builder.toString();
                        result.add(sql);
                        builder = new StringBuilder();
                    }
                }
            }

        }
        catch (Exception ex){
            CrashReport.postCatchedException(new CrashReportException(ex));
        }
        finally {
            CoderHelper.close(reader);
            CoderHelper.close(is);
        }
        // On a read error the statements gathered so far are returned after the error is reported.
        return result;
    }


    /**
     * WAL mode needs API level 11.
     */
    @TargetApi(11)
    private synchronized void openDatabase() {
        // Only the caller that raises the count from 0 to 1 opens; synchronized keeps open and
        // close from overlapping.
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            try {
                mDatabase = mDbContext.getWritableDatabase();
            }
            catch (SQLiteException ex) {
                ex.printStackTrace();
                // Falls back to a read-only connection if a writable one cannot be opened; later
                // writes then fail at the SQLite call.
                mDatabase = mDbContext.getReadableDatabase();
            }
            // Write-ahead logging lets readers on pool threads run while a write is in progress on
            // the same connection.
            mDatabase.enableWriteAheadLogging();
        }
    }

    private synchronized void closeDatabase() {
        // Only the call that brings the count back to 0 closes the connection and clears the
        // field.
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            if(mDatabase != null) {
                CoderHelper.close(mDatabase);
                mDatabase = null;
            }
        }
    }

    /**
     * Target schema version used by needUpgrade.
     */
    protected abstract int getDbVersion();



    //region Inner classes


    private static class QueryData {
        /**
         * Mapped field to fill, paired with the cursor column index it is read from.
         */
        public TableMapping.Column column;
        public int queryIndex;
    }


    /**
     * Maps the rows of one cursor onto a model and, optionally, one foreign model of a second type
     * embedded in each result.
     */
    private static class QueryHelper {
        public TableMapping modelMapping;
        public TableMapping foreignMapping;
        public boolean hasForeign;
        public LinkedList<TableMapping.Column> modelForeigns;
        public LinkedList<QueryData> foreignQueryColumns;
        public LinkedList<QueryData> modelQueryColumns;

        private boolean isModel;
        /**
         * Column layout is worked out once, from the first row's cursor, because every row of one
         * cursor has the same columns.
         */
        private boolean isGenerateQueryColumns = false;
        private Class<?> modelType;
        private Class<?> foreignType;

        OrmSQLiteHelper sqliteHelper;

        /**
         * For a non-model type no mappings are built and getModelByCursor reads column 0 only.
         */
        public QueryHelper(OrmSQLiteHelper sqliteHelper, Class<?> modelType, Class<?> foreignType) {

            this.isModel = IDbModel.class.isAssignableFrom(modelType);
            this.modelType = modelType;
            this.foreignType = foreignType;
            this.sqliteHelper = sqliteHelper;
            this.hasForeign = (foreignType != null);

            if(isModel) {
                modelMapping = TableMapping.get(modelType);
                foreignMapping = hasForeign ? TableMapping.get(foreignType) : null;
                if(hasForeign) {
                    modelForeigns = new LinkedList<TableMapping.Column>();
                    // 查找 foreignModel 等于 foreignType 类型的属性
                    for(TableMapping.Column column : modelMapping.foreignModels) {
                        // Only fields whose declared type is exactly the foreign class get the
                        // filled foreign model; subclasses or interfaces do not match.
                        if(column.propertyType == foreignType) {
                            modelForeigns.add(column);
                        }
                    }
                }
            }
        }


        /**
         * Splits the result columns between model and foreign fields by name, case-insensitively.
         */
        private void generateQueryColumns(Cursor cursor) {
            modelQueryColumns = new LinkedList<QueryData>();
            foreignQueryColumns = hasForeign ? new LinkedList<QueryData>() : null;

            int columnCount = cursor.getColumnCount();
            TableMapping.Column mapping;
            QueryData queryData;
            // Once a column has gone to the foreign model, all later columns are checked only
            // against the foreign mapping.
            boolean foreignEntired = false;

            for(int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);
                // Example with model (id, name) and foreign (id, title): the columns id, name,
                // title, id send the first two to the model, title to the foreign model, and the
                // last id also to the foreign model.
                if((!foreignEntired) && ((mapping = modelMapping.getColumnByName(columnName)) != null)) {
                    queryData = new QueryData();
                    queryData.column = mapping;
                    queryData.queryIndex = i;
                    modelQueryColumns.add(queryData);
                }
                else if(hasForeign) {
                    // A column that matches neither mapping is skipped.
                    if((mapping = foreignMapping.getColumnByName(columnName)) != null) {
                        queryData = new QueryData();
                        queryData.column = mapping;
                        queryData.queryIndex = i;
                        foreignQueryColumns.add(queryData);
                        // The switch happens only on a column that did not match the model, so a
                        // foreign column list should start with a name the model lacks.
                        foreignEntired = true;
                    }
                }
            }
        }


        /**
         * Needs a no-argument constructor on the model and foreign types; newInstance errors are
         * thrown to the caller.
         */
        public Object getModelByCursor(Cursor cursor) throws InstantiationException, IllegalAccessException {
            // Column indices come from this first cursor and are reused for every later call on
            // this helper.
            if(isModel && (!isGenerateQueryColumns)) {
                isGenerateQueryColumns = true;
                generateQueryColumns(cursor);
            }
            if(isModel) {
                // Fields whose columns are absent from the result keep their default values.
                Object model = modelType.newInstance();
                for (QueryData queryData : modelQueryColumns) {
                    // 填充model属性
                    Object item = sqliteHelper.getColumnValue(cursor, queryData.queryIndex,
                            queryData.column.propertyType);
                    queryData.column.setProperty(model, item);
                }

                //CustomFill
                if(modelMapping.customFill != null) {
                    // The custom fill runs after the plain columns are set, so onAfterFillDbModel
                    // can read or override them; its failures are only reported.
                    try {
                        modelMapping.customFill.invoke(model, cursor);
                    }
                    catch (Exception ex){
                        CrashReport.postCatchedException(
                                new CrashReportException(modelMapping.mappedType.getName() + " 的DbCustomFill异常", ex));
                    }
                }

                if(hasForeign) {
                    Object foreignModel = foreignType.newInstance();

                    for (QueryData qData : foreignQueryColumns) {
                        // 填充foreignModel属性
                        Object item = sqliteHelper.getColumnValue(cursor, qData.queryIndex, qData.column.propertyType);
                        qData.column.setProperty(foreignModel, item);
                    }

                    // One foreign instance is shared by every matching field of this model.
                    for(TableMapping.Column column : modelForeigns) {
                        column.setProperty(model, foreignModel);
                    }

                    //CustomFill
                    if(foreignMapping.customFill != null) {
                        try {
                            foreignMapping.customFill.invoke(foreignModel, cursor);
                        }
                        catch (Exception ex) {
                            CrashReport.postCatchedException(new CrashReportException(
                                    foreignMapping.mappedType.getName() + " 的DbCustomFill异常", ex));
                        }
                    }
                }
                return model;
            }
            else {
                // Scalar path: the value of column 0 converted to the requested type.
                return sqliteHelper.getColumnValue(cursor, 0, modelType);
            }

        }


        /**
         * Converts every binding argument with toString; null or empty input gives null, which
         * rawQuery treats as no arguments.
         */
        public static String[] convertQueryArgs(Object[] args) {
            String[] argsArray1 = null;
            if((args != null) && (args.length > 0)) {
                argsArray1 = new String[args.length];
                for(int i = 0; i < args.length; i++) {
                    argsArray1[i] = args[i].toString();
                }
            }
            return argsArray1;
        }

    }
    //endregion
}

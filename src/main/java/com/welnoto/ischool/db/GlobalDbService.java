/*
 * Local cache database "global.db" at schema version 3, holding ad, banner and discover-service
 * lists. Each list has a query method that reads rows through the inherited queryAsync. Each list
 * also has a replace method that clears old rows and writes every new model inside one
 * transaction, run through startAsync with the caller's callback. Callers reach it through the
 * lazily created singleton. A fresh database is built from the asset "db_global_create.sql", and
 * onUpgrade steps an older one forward a version at a time, currently only from 2 to 3.
 */
package com.welnoto.ischool.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ISyncWrapper;
import com.welnoto.ischool.model.Ad;
import com.welnoto.ischool.model.Banner;
import com.welnoto.ischool.model.DiscoverAd;
import com.welnoto.ischool.model.DiscoverService;
import com.welnoto.ischool.model.DiscoverServiceNew;

import java.util.LinkedList;
import java.util.List;

/**
 * <pre>
 *     db版本：2 -> 3
 *     修改内容：新增 Banner、DiscoverAd、DiscoverServiceNew 表
 * </pre>
 */
public class GlobalDbService extends SQLiteDbService {
    private static final String TAG = GlobalDbService.class.getName();


    /**
     * Set once by getInstance; that method is synchronized, so concurrent first calls cannot build
     * two instances.
     */
    static GlobalDbService mInstance;

    private GlobalDbService(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Builds the instance on the first call with the name "global.db" and DbVersion (3); every
     * later call returns that same object.
     */
    public static synchronized GlobalDbService getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalDbService(Environment.getAppContext(), "global.db", null, DbVersion);
        }
        return mInstance;
    }

    /**
     * 获取广告列表
     * @param type 广告类型
     */
    public void getAdListAsync(int type, IAsyncCallback<List<Ad>> callback) {
        // The type is bound as a parameter, not concatenated into the SQL, and only rows of that
        // type come back.
        queryAsync(Ad.class, "select * from [Ad] where type = ?", new Object[]{type}, callback);
    }

    /**
     * 替换广告列表
     */
    public void replaceAdsAsync(final int adType, final List<Ad> ads, IAsyncCallback<Void> callback) {
        // Only rows of adType are deleted, so cached lists of other ad types stay in place.
        ISyncWrapper<Void> proccesor = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // The delete and all writes share one transaction; endTransaction sits in finally
                // so it runs even if a write throws, and setTransactionSuccessful is reached only
                // after every model has been written.
                beginTransaction();
                try {
                    execSQL("delete from [Ad] where type = ?", adType);
                    for (Ad board : ads) {
                        replaceModel(board);
                    }

                    setTransactionSuccessful();
                    return null;
                } finally {
                    endTransaction();
                }
            }
        };
        // The wrapper only describes the work; the database is not touched until startAsync runs
        // it and reports to callback.
        startAsync(proccesor, callback);
    }

    /**
     * 获取发现服务列表
     */
    public void getDiscoverServiceListAsync(IAsyncCallback<List<DiscoverService>> callback) {
        // Sorted by aid descending, so the highest id comes first.
        queryAsync(DiscoverService.class, "select * from [DiscoverService] order by aid desc", null, callback);
    }
    /**
     * 替换发现服务列表
     */
    public void replaceDiscoverServicesAsync(final List<DiscoverService> dservices, IAsyncCallback<Void> callback) {
        ISyncWrapper<Void> proccesor = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    // Clears the whole table, so the stored rows become exactly dservices; an
                    // empty list leaves the table empty.
                    execSQL("delete from [DiscoverService]");
                    for (DiscoverService dsvr : dservices) {
                        replaceModel(dsvr);
                    }

                    setTransactionSuccessful();
                    return null;
                } finally {
                    endTransaction();
                }
            }
        };
        startAsync(proccesor, callback);
    }



    /**
     * 获取发现头部广告列表
     */
    public void getDiscoverBannerListAsync(IAsyncCallback<List<Banner>> callback) {
        // Highest bid first.
        queryAsync(Banner.class, "select * from [Banner] order by bid desc", null, callback);
    }
    /**
     * 替换发现头部广告列表
     */
    public void replaceDiscoverBannerListAsync(final List<Banner> banners, IAsyncCallback<Void> callback) {
        ISyncWrapper<Void> proccesor = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    // Clears the whole table before writing, as in the other replace methods.
                    execSQL("delete from [Banner]");
                    for (Banner banner : banners) {
                        replaceModel(banner);
                    }

                    setTransactionSuccessful();
                    return null;
                } finally {
                    endTransaction();
                }
            }
        };
        startAsync(proccesor, callback);
    }



    /**
     * 获取发现广告列表
     */
    public void getDiscoverAdListAsync(IAsyncCallback<List<DiscoverAd>> callback) {
        // Highest aid first.
        queryAsync(DiscoverAd.class, "select * from [DiscoverAd] order by aid desc", null, callback);
    }
    /**
     * 替换发现广告列表
     */
    public void replaceDiscoverAdAsync(final List<DiscoverAd> discoverads, IAsyncCallback<Void> callback) {
        ISyncWrapper<Void> proccesor = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    execSQL("delete from [DiscoverAd]");
                    for (DiscoverAd dsvr : discoverads) {
                        replaceModel(dsvr);
                    }

                    setTransactionSuccessful();
                    return null;
                } finally {
                    endTransaction();
                }
            }
        };
        startAsync(proccesor, callback);
    }




    /**
     * 获取新发现服务列表
     */
    public void getDiscoverServiceNewListAsync(IAsyncCallback<List<DiscoverServiceNew>> callback) {
        // Highest sid first.
        queryAsync(DiscoverServiceNew.class, "select * from [DiscoverServiceNew] order by sid desc", null, callback);
    }

    /**
     * 替换新发现服务列表
     */
    public void replaceDiscoverServicesNewAsync(final List<DiscoverServiceNew> dservices, IAsyncCallback<Void> callback) {
        ISyncWrapper<Void> proccesor = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    execSQL("delete from [DiscoverServiceNew]");
                    for (DiscoverServiceNew dsvr : dservices) {
                        replaceModel(dsvr);
                    }

                    setTransactionSuccessful();
                    return null;
                } finally {
                    endTransaction();
                }
            }
        };
        startAsync(proccesor, callback);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The statements run in list order, each through its own execSQL call.
        LinkedList<String> sqls = this.getSqlsByAssets("db_global_create.sql");

        // All create statements share one SQLiteDatabase transaction, so a failing statement rolls
        // back the rest and no half-built schema is left.
        database.beginTransaction();
        try {
            for (String sql : sqls) {
                database.execSQL(sql);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            // Each pass upgrades one version. For oldVersion 2 and newVersion 3, the v2-to-v3 step
            // runs, oldVersion becomes 3 and the loop ends. A version with no case, such as 1,
            // hits default and returns without any change.
            while (oldVersion < newVersion) {
                switch (oldVersion) {
                    case 2:
                        upgradeDbFromV2ToV3(database);
                        break;
                    default:
                        return;
                }
                oldVersion++;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getAppContext(), "升级数据库失败，您可能无法正常使用APP！", Toast.LENGTH_SHORT).show();
                }
            });
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the three tables introduced in version 3, each with a unique index on its id column
     * (bid, aid, sid), so no two rows in one table share an id.
     */
    private void upgradeDbFromV2ToV3(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE [Banner] ([bid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300));");
        database.execSQL("CREATE UNIQUE INDEX [i_banner_uid] ON [Banner] ([bid]);");

        database.execSQL("CREATE TABLE [DiscoverAd] ([aid] BIGINT NOT NULL,[type] INT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[adNum] INT NOT NULL);");
        database.execSQL("CREATE UNIQUE INDEX [i_discoverad_uid] ON [DiscoverAd] ([aid]);");

        database.execSQL("CREATE TABLE [DiscoverServiceNew] ([sid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[isNew] INT NOT NULL,[groupNum] INT NOT NULL);");
        database.execSQL("CREATE UNIQUE INDEX [i_discoverservicenew_uid] ON [DiscoverServiceNew] ([sid]);");

    }

    /**
     * Returns the same value, 3, that getInstance passes to the constructor. Raising DbVersion
     * needs a matching case in onUpgrade, or the default branch skips the step.
     */
    @Override
    protected int getDbVersion() {
        return DbVersion;
    }

    private static final int DbVersion = 3;
}

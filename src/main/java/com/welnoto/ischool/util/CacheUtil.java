/*
 * Stores banner, ad and service cache values under fixed keys in the "cache_config" file through
 * the inherited setProperty and getProperty, behind one lazily created instance. Each setter and
 * getter pair shares one key, and the getters pass "" or 0L as the default.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.base.ConfigFileBase;

public class CacheUtil extends ConfigFileBase {

    /**
     * Keys for the three whole-value caches; the keys for ad details further down are private.
     */
    public static final String BANNER_CACHE_KEY = "banner_key";
    public static final String AD_CACHE_KEY = "ad_key";
    public static final String SERVICE_CACHE_KEY = "service_key";

    public static CacheUtil mInstance;
    /**
     * Created on the first call and returned on every later one.
     */
    public static CacheUtil getInstance() {
        if(mInstance == null) {
            mInstance = new CacheUtil();
        }
        return mInstance;
    }
    /**
     * Private, so getInstance is the only way to get an instance, and init() runs here before any
     * property is read or written.
     */
    private CacheUtil() {
        init();
    }
    @Override
    protected String getConfigFilePath() {
        return "cache_config";
    }

    public void setBannerCache(String value) {
        setProperty(BANNER_CACHE_KEY, value);
    }

    public String getBannerCache() {
        return getProperty(BANNER_CACHE_KEY, "");
    }

    public void setAdCache(String value) {
        setProperty(AD_CACHE_KEY, value);
    }

    public String getAdCache() {
        return getProperty(AD_CACHE_KEY, "");
    }

    public void setServiceCache(String value) {
        setProperty(SERVICE_CACHE_KEY, value);
    }

    public String getServiceCache() {
        return getProperty(SERVICE_CACHE_KEY, "");
    }

    // 广告缓存url
    private static final String AD_URL = "ad_url";
    public void setAdUrl(String value) {
        setProperty(AD_URL, value);
    }
    public String getAdUrl() {
        return getProperty(AD_URL, "");
    }


    // 广告缓存过期时间
    private static final String AD_IMAGE_EXPIRETS = "ad_image_expireTs";

    public void setAdExpireTs(long ts) {
        setProperty(AD_IMAGE_EXPIRETS, ts);
    }

    public long getAdExpireTs() {
        return getProperty(AD_IMAGE_EXPIRETS, 0L);
    }

    // 广告缓存ID
    private static final String AD_ID = "ad_id";

    /**
     * The ad ID is kept as a long and read back with 0L as the default.
     */
    public void setAdId(long id) {
        setProperty(AD_ID, id);
    }
    public long getAdId() {
        return getProperty(AD_ID, 0L);
    }

    // 广告图缓存路径
    private static final String AD_PATH = "ad_path";

    public void setAdImagePath(String path) {
        setProperty(AD_PATH, path);
    }

    public String getAdImagePath() {
        return getProperty(AD_PATH, "");
    }

    // 广告定义标题
    private static final String AD_TITLE = "ad_title";

    public void setAdTitle(String title) {
        setProperty(AD_TITLE, title);
    }
    public String getAdTitle() {
        return getProperty(AD_TITLE, "");
    }
}

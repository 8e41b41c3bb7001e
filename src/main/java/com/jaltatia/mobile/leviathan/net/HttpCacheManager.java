/*
 * Wraps the session-keeping request path with a network check, timeouts chosen by network type,
 * and an on-disk copy of each successful response, which it falls back to when the network is
 * unavailable or the socket fails. Each request sends through the superclass and then writes the
 * result as a Parcelable into a folder under the application cache folder, named by hashing the
 * generator's key. On failure, the 2G flag, the still-loading switch and whether a cached file
 * exists decide what happens: a 2G-specific exception is thrown, the cached result is returned
 * marked fromCache, or the original exception is rethrown.
 */
package com.jaltatia.mobile.leviathan.net;

import android.util.Log;

import com.jaltatia.mobile.leviathan.R;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.entity.UploadEntity;
import com.jaltatia.mobile.leviathan.exception.NetworkUnavailableException;
import com.jaltatia.mobile.leviathan.exception.TwoGSlowConnectionException;
import com.jaltatia.mobile.leviathan.utils.ConnectionUtil;
import com.jaltatia.mobile.leviathan.utils.EncryptedUtils;
import com.jaltatia.mobile.leviathan.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this class make an ability to cache the entity of http response,
 * without considering the http cache mechanism but to cache the response entity in a business point of view.
 *
 */
public class HttpCacheManager extends HttpSessionUCManager {
    /**
     * Hides the superclass singleton field, so each class keeps its own instance; getInstance here
     * builds the caching variant.
     */
    private static HttpSessionUCManager mInstance;
    
    public static synchronized HttpSessionUCManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpCacheManager();
        }
        return mInstance;
    }
    
    /**
     * The key is the string form of every request part joined by underscores and MD5-hashed;
     * sendRequest hashes this key again to get the file name.
     */
    private static CacheNameGenerator mDefCacheGen = new CacheNameGenerator() {
        @Override
        public String generate(String url, String method, Map<String, String> params,
                Map<String, String> headers, List<UploadEntity> files) {
            String str = url+"_"+method+"_"+params+"_"+headers+"_"+files;
            return EncryptedUtils.getMD5Str(str);
        }
    };
    private File mCacheFolder;
    private boolean mCacheEnabled;
    private CacheNameGenerator mCacheGen = null;
    
    private int mConnTimeoutFor2G;
    private int mReadTimeoutFor2G;
    private boolean mStillLoadingFor2G;
    
    /**
     * Caching stays off for this instance's whole life if the folder is missing and cannot be
     * created. If the 2G timeout resources fail to load, the exception is swallowed and both 2G
     * timeouts stay 0 until set.
     */
    HttpCacheManager () {
        mCacheFolder = new File(BaseApplication.getApp().getCacheFolder(), "business-entity");
        mCacheEnabled = mCacheFolder.exists();
        if (!mCacheEnabled) {
            mCacheEnabled = mCacheFolder.mkdirs();
            if (!mCacheEnabled) {
                Log.e(BaseApplication.TAG, "can not create cache folder.");
            }
        }
        mCacheGen = mDefCacheGen;
        try {
            this.mConnTimeoutFor2G = BaseApplication.getApp().getResources().getInteger(R.integer.twoG_connection_timeout);
            this.mReadTimeoutFor2G = BaseApplication.getApp().getResources().getInteger(R.integer.twoG_read_timeout);
        } catch (Exception e) {}
    }
    
    
    /**
     * Only instances constructed afterwards see this, because the constructor copies the value; an
     * existing singleton keeps its generator.
     */
    public static void setCacheNameGenAsDefault(CacheNameGenerator gen) {
        mDefCacheGen = gen;
    }
    
    /**
     * set the instance for the manager will be this.
     * @param gen     the instance of {@link CacheNameGenerator}
     */
    public void setCacheNameGen(CacheNameGenerator gen) {
       mCacheGen = gen;
    }
    
    /**
     * 设置联网超时时间
     * @param timeout   超时时间
     */
    public void setConnTimeoutFor2G(int timeout) {
        this.mConnTimeoutFor2G = timeout;
    }
    
    /**
     * 设置读取超时时间
     * @param timeout   超时时间
     */
    public void setReadTimeoutFor2G(int timeout) {
        this.mReadTimeoutFor2G = timeout;
    }
    
    /**
     * While false, a socket or no-network failure on a 2G connection is always raised as
     * TwoGSlowConnectionException instead of falling back to the cache.
     */
    public void setStillLoadingFor2G(boolean stillLoading) {
        this.mStillLoadingFor2G = stillLoading;
    }
    
    @Override
    public HttpResult sendRequest(String url, Map<String, String> params, 
            Map<String, String> headers, List<UploadEntity> files, String method) throws IOException {
        HttpResult result = null;
        boolean is2G = false;
        IOException exception = null;
        try {
            // This throws before is2G is set, so a missing network always skips the 2G branch
            // below and goes to the cache lookup.
            if (!ConnectionUtil.isNetworkAvailable()) {
                throw new NetworkUnavailableException("network is unavailable.");
            }
            is2G = ConnectionUtil.is2GNetwork();
            if (is2G) {
                setConnectionTimeout(mConnTimeoutFor2G);
                setReadTimeout(mReadTimeoutFor2G);
            } else {
                setConnectionTimeout(20 * 1000);
                setReadTimeout(30 * 1000);
            }
            // A copy, so the session cookie the superclass adds stays out of the cache key, as it
            // is when the key is made again offline.
            result = super.sendRequest(url, params, headers == null ? null : new HashMap<String, String>(headers), files, method);
            if (mCacheEnabled && mCacheGen != null) {
                String cacheName = mCacheGen.generate(url, method, params, headers, files);
                File cacheFile = new File(mCacheFolder, EncryptedUtils.getMD5Str(cacheName));
                // Deleting first means a new response always replaces the earlier file for the
                // same key.
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                cacheFile.createNewFile();
                result.getContent();
                FileUtil.saveParcelableToFile(result, cacheFile);
            }
        } catch (NetworkUnavailableException nue) {
            exception = nue;
        } catch (SocketException se) {
            exception = se;
        }
        // Only NetworkUnavailableException and SocketException reach here; other IOExceptions
        // propagate directly. Example: on 2G with still-loading false, a SocketException becomes
        // TwoGSlowConnectionException; otherwise, with no cache file, the original exception is
        // rethrown.
        if (exception != null) {
            if (is2G && !mStillLoadingFor2G) {
                throw new TwoGSlowConnectionException(exception);
            } else if (mCacheEnabled && mCacheGen != null) {
                String cacheName = mCacheGen.generate(url, method, params, headers, files);
                File cacheFile = new File(mCacheFolder, EncryptedUtils.getMD5Str(cacheName));
                if (!cacheFile.exists()) {
                    throw exception;
                }
                result = FileUtil.readParcelableFromFile(cacheFile, HttpResult.CREATOR);
                result.fromCache = true;
            }
            // Result is still null here when caching is off or no generator is set.
            if (result == null) {
                throw exception;
            }
        }
        return result;
    }
    
    /**
     * Must return the same string for the same request, so that an offline call finds the file
     * written online.
     */
    public static interface CacheNameGenerator {
        public String generate(String url, String method, Map<String, String> params,
                Map<String, String> headers, List<UploadEntity> files);
    }
}

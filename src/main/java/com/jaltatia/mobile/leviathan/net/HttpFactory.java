package com.jaltatia.mobile.leviathan.net;

/**
 * 
 * A factory for Http Connection.
 * Invoker in the upper levels of applications should get the
 * instance from this factory.
 * Currently, this factory will get HttpCacheManager for it.
 *
 */
public class HttpFactory {

    /**
     * this method will get a instance of {@link IHttpManager} for the invoker in upper levels.
     * 
     * @return the shared {@link HttpCacheManager} instance.
     */
    public static IHttpManager getInstance() {
        // Returns HttpCacheManager's singleton, not the separate one that
        // HttpSessionUCManager.getInstance keeps.
        return HttpCacheManager.getInstance();
    }
}

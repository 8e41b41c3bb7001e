/*
 * Keeps one session id across requests: each request carries it as an ASP.NET session cookie
 * header, and any session id returned in a response replaces the stored one.
 */
package com.jaltatia.mobile.leviathan.net;

import com.jaltatia.mobile.leviathan.entity.UploadEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this class makes an ability that can store the session
 * automatically between two http request.
 * 
 *
 */
public class HttpSessionUCManager extends HttpUCManager {
    private static HttpSessionUCManager mInstance;
    
    public static synchronized HttpSessionUCManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpSessionUCManager();
        }
        return mInstance;
    }

    private String mSessionId;
    
    HttpSessionUCManager() {
    }

    @Override
    public HttpResult sendRequest(String url, Map<String, String> params,
            Map<String, String> headers, List<UploadEntity> files, String method)
            throws IOException {
        // Writes into the caller's map when one is passed, so that map keeps the Cookie entry
        // afterwards; a null map is replaced by a new one.
        if (mSessionId != null) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            headers.put("Cookie", "ASP.NET_SessionId=" + mSessionId);
        }
        HttpResult result = super.sendRequest(url, params, headers, files, method);
        // A response without a session id leaves the previous id in place.
        if (result.getSessionId() != null) {
            mSessionId = result.getSessionId();
        }
        return result;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public void setSessionId(String id) {
        this.mSessionId = id;
    }

}

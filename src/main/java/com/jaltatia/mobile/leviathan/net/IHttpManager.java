package com.jaltatia.mobile.leviathan.net;

/**
 * An http manager keeps the session between requests.
 */
public interface IHttpManager {

    public String getSessionId();

    public void setSessionId(String id);
}

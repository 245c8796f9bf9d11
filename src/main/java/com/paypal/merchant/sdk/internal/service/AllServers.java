package com.paypal.merchant.sdk.internal.service;

import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the servers the SDK can talk to. Each server is a name and a base url (scheme, host
 * and port, no trailing slash); every request url is built from the base url of the server chosen
 * by name, so choosing a name points all calls at one server.
 */
public class AllServers {
    private static final String LOG_TAG = AllServers.class.getSimpleName();

    public static final String LIVE = "Live";
    public static final String SANDBOX = "Sandbox";

    private static final String REQUEST_SOURCE = "MerchantSDK-Android";

    /**
     * The servers compiled into the SDK, set by Init.
     */
    private static final Map<String, String> sBuiltInServers = new LinkedHashMap<String, String>();
    /**
     * The servers added through setOptionalServerList. They are kept across Init, and an entry
     * replaces a built-in server of the same name.
     */
    private static final Map<String, String> sOptionalServers = new LinkedHashMap<String, String>();

    private static String sServerName = LIVE;

    static {
        Init();
    }

    /**
     * Loads the built-in servers. Servers added before through setOptionalServerList stay.
     */
    public static synchronized void Init() {
        sBuiltInServers.clear();
        sBuiltInServers.put(LIVE, "https://www.live.example");
        sBuiltInServers.put(SANDBOX, "https://www.sandbox.example");
    }

    /**
     * Adds the servers of a list in the form {servers:[{name:"X",url:"https://host[:port]"}]}.
     */
    public static synchronized void setOptionalServerList(String json) {
        try {
            JSONArray servers = new JSONObject(json).getJSONArray("servers");
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                String url = server.getString("url");
                while (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                sOptionalServers.put(server.getString("name"), url);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to parse the optional server list", e);
        }
    }

    public static synchronized void setServerToUseGivenServiceName(String serverName) {
        if (serverName != null) {
            sServerName = serverName;
        }
    }

    public static synchronized String getServerName() {
        return sServerName;
    }

    public static synchronized boolean isLive() {
        return LIVE.equalsIgnoreCase(sServerName);
    }

    public static synchronized boolean isSandbox() {
        return SANDBOX.equalsIgnoreCase(sServerName);
    }

    /**
     * The base url of the chosen server. A name that no list holds is taken as a stage name.
     */
    public static synchronized String getHereAPIBaseURI() {
        String url = getAllConfiguredServersMap().get(sServerName);
        return url != null ? url : "https://www." + sServerName + ".stage.example";
    }

    /**
     * The url of the named API on the chosen server: the base url, then "/" and the API name.
     */
    public static String getUrlForApi(String apiName) {
        return getHereAPIBaseURI() + "/" + apiName;
    }

    public static String getUserAgent() {
        return "MerchantSDK (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getRequestSource() {
        return REQUEST_SOURCE;
    }

    /**
     * Every configured server, name to base url.
     */
    public static synchronized HashMap<String, String> getAllConfiguredServersMap() {
        HashMap<String, String> servers = new HashMap<String, String>(sBuiltInServers);
        servers.putAll(sOptionalServers);
        return servers;
    }

    public static String[] getAllConfiguredServers() {
        return getAllConfiguredServersMap().keySet().toArray(new String[0]);
    }

    public static class Utils {
        /**
         * The url of the OAuth (REST) host that stands beside the given server url.
         */
        public static String transformUrlOAuth(String url) {
            return url.replace("://www.", "://api.");
        }

        /**
         * The url of the session (NVP) host that stands beside the given server url.
         */
        public static String transformUrlSession(String url) {
            return url.replace("://www.", "://api.");
        }
    }
}

/*
 * Holds the session, access and refresh tokens in static fields shared across the process. Each
 * starts as the empty string, which the is...Unset checks treat as unset, and can be overwritten
 * with the EXPIRED_TOKEN sentinel. Session tokens arrive as a string or from the first
 * SessionToken element of an XML DOM, and both paths go through setToken, which rejects null or
 * empty values and records each accepted token with a timestamp. Access tokens are stored as
 * given, with no check.
 */
package com.paypal.android.base;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TokenManager {

    /**
     * Stored in a token field to mark it expired; a real token whose text equalled this value
     * would also read as expired.
     */
    public static final String EXPIRED_TOKEN = "expired";
    private static final String LOG_TAG = TokenManager.class.getSimpleName();

    private static String m_session_token = "";
    private static String m_access_token = "";
    private static String m_refresh_token = "";
    /**
     * Grows by one entry for each accepted session token and is not emptied by clearAllTokens.
     */
    private static List<SessionTokenHistory> sessionTokenHistory = new ArrayList<SessionTokenHistory>();

    private TokenManager() {
    }

    /////////////////
    // Session Token
    /////////////////

    public static String getSessionToken() {
        return m_session_token;
    }

    public static boolean isSessionTokenUnset() {
        // setToken never stores an empty value, so this is true only at start-up or after
        // clearAllTokens.
        return m_session_token.equals("");
    }

    public static boolean isSessionTokenExpired() {
        return m_session_token.equals(EXPIRED_TOKEN);
    }

    public static void setSessionTokenExpired() {
        m_session_token = EXPIRED_TOKEN;
    }

    public static void setSessionToken(Document dom) {
        // Takes the text of the first SessionToken element. If the element or its child is
        // missing, the token is null and setToken ignores it.
        Node element = dom.getElementsByTagName("SessionToken").item(0);
        Node text = element == null ? null : element.getChildNodes().item(0);
        setToken(text == null ? null : text.getNodeValue());
    }

    public static void setSessionToken(String token) {
        setToken(token);
    }

    private static void setToken(String token) {
        // Ensure the session token is valid, not null, not ''
        if ((token == null) || (token.length() == 0)) {
            // A rejected value leaves the current token unchanged, including "expired", so a DOM
            // without a SessionToken element does not clear an older token.
            Logging.e("TokenManager", "Attempt to set session token to null or empty, ignored.");
        }
        else {
            m_session_token = token;
            sessionTokenHistory.add(new SessionTokenHistory(SessionTokenHistory.TypeSessionTokenHistory.SessionToken, token));
        }
    }

    ////////////////
    // Access Token
    ////////////////

    public static String getAccessToken() {
        return m_access_token;
    }

    public static void setAccessToken(String token) {
        // Unlike the session token, null is accepted here; a null makes isAccessTokenUnset and
        // isAccessTokenExpired throw NullPointerException, since they call equals on the field.
        m_access_token = token;
    }

    public static boolean isAccessTokenUnset() {
        return m_access_token.equals("");
    }

    public static boolean isAccessTokenExpired() {
        return m_access_token.equals(EXPIRED_TOKEN);
    }

    public static void setAccessTokenExpired() {
        m_access_token = EXPIRED_TOKEN;
    }

    /////////////////
    // Refresh Token
    /////////////////

    public static String getRefreshToken() {
        return m_refresh_token;
    }

    public static boolean isRefreshTokenUnset() {
        return m_refresh_token.equals("");
    }

    public static boolean isRefreshTokenExpired() {
        return m_refresh_token.equals(EXPIRED_TOKEN);
    }

    public static void setRefrshTokenExpired() {
        m_refresh_token = EXPIRED_TOKEN;
    }

    ///////////////////////
    // General Token Stuff
    ///////////////////////

    public static void clearAllTokens() {
        // Only the three fields are reset, so earlier session tokens stay recorded in the history
        // list.
        m_session_token = "";
        m_access_token = "";
        m_refresh_token = "";
    }

    // Inner class to track the history of token transactions
    static class SessionTokenHistory {

        /**
         * Records which source produced a history entry.
         */
        public enum TypeSessionTokenHistory {
            Login,
            SessionToken
        }

        public TypeSessionTokenHistory tokenType;
        public String tokenValue;
        public long tokenTime;

        public SessionTokenHistory(TypeSessionTokenHistory type, String value) {
            tokenType = type;
            tokenValue = value;
            // Wall-clock milliseconds at creation, later subtracted from the current time in
            // getTime.
            tokenTime = System.currentTimeMillis();
        }

        public String getTime() {
            // Elapsed milliseconds are cut to whole seconds by integer division; for example, an
            // entry 2500 ms old reports "2 sec ago".
            return Long.toString((System.currentTimeMillis() - tokenTime) / 1000) + " sec ago";
        }
    }
}

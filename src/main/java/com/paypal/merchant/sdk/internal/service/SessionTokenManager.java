/*
 * Holds one process-wide session token in static state, plus a history list that only grows,
 * recording tokens and logins. A token is set from a string or from the first SessionToken element
 * of an XML document; null or empty values are logged and ignored. The strings "" and "expired"
 * act as the unset and expired markers. changeSessionToken restores a recorded token by its index
 * in the history.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SessionTokenManager {
    private static final String LOG_TAG = SessionTokenManager.class.getSimpleName();
    static class SessionTokenHistory {
        public enum TypeSessionTokenHistory {
            Login,
            SessionToken
        }

        /**
         * Login entries hold the username in tokenValue.
         */
        public TypeSessionTokenHistory tokenType;
        public String tokenValue;
        public long tokenTime;
        public SessionTokenHistory(TypeSessionTokenHistory tt, String tv) {
            this.tokenType = tt;
            this.tokenValue = tv;
            tokenTime = System.currentTimeMillis();
        }
        public String getTime() {
            // Whole seconds since the entry was created; for example, 90500 ms elapsed gives "90
            // sec ago".
            return Long.toString((System.currentTimeMillis() - tokenTime)/1000) + " sec ago";
        }
    }
    private static String m_session_token = "";
    private static List<SessionTokenHistory> sessionTokenHistory = new ArrayList<SessionTokenHistory>();
    // Private constructor prevents instantiation
    private SessionTokenManager() {

    }

    public static String getSessionToken (){
        return m_session_token;
    }
    public static void setSessionToken (String token) {

        setToken(token);
    }
    public static boolean isUnset() {
        return m_session_token.equals("");
    }
    public static boolean isExpired() {
        return m_session_token.equals("expired");
    }
    public static void setExpired () {
        // Writes the marker directly, bypassing setToken, so no history entry is added.
        m_session_token = "expired";
    }

    public static void clear() {

        m_session_token =  "";
    }

    public static void setSessionToken(Document xmlDoc) {
        // A document with no SessionToken element, or an element without child nodes, leads to a
        // null token, which setToken ignores.
        Node element = xmlDoc.getElementsByTagName("SessionToken").item(0);
        Node text = element == null ? null : element.getChildNodes().item(0);
        setToken(text == null ? null : text.getNodeValue());
    }

    private static void setToken (String token) {

        if(token != null && token.length() !=0 ) {
            m_session_token = token;
            sessionTokenHistory.add(new SessionTokenHistory(
                    SessionTokenHistory.TypeSessionTokenHistory.SessionToken, token));
        }
        else { // ignore now.
            Logging.e(LOG_TAG, "Attempt to set session token to null or empty, ignored.");
        }
    }

    public static void addLoginToHistory(String username) {
        sessionTokenHistory.add(new SessionTokenHistory(
                SessionTokenHistory.TypeSessionTokenHistory.Login, username));
    }

    /**
     * A negative index clears the token and returns true. A Login entry leaves the token unchanged
     * and returns false. An index at or beyond the history size throws IndexOutOfBoundsException.
     */
    public static boolean changeSessionToken(int index) {
        boolean result = false;
        if(index < 0) {
            m_session_token = "";
            result = true;
        }
        else if(sessionTokenHistory.get(index).tokenType ==
                SessionTokenHistory.TypeSessionTokenHistory.SessionToken) {
            m_session_token = sessionTokenHistory.get(index).tokenValue;
            result = true;
        }

        return result;
    }
}

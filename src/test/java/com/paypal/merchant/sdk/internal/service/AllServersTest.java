/*
 * Checks that a server named in a JSON server list, given before AllServers.Init, survives Init
 * and, once chosen by name, becomes the base of every API URL. "Live" stays a separate entry that
 * is not local. A second list is merged into the configured map and can change the URL of a server
 * that is already chosen.
 */
package com.paypal.merchant.sdk.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllServersTest {

    @Test
    public void serverListAndChosenNamePointEveryUrlAtOneServer() {
        // MyApp reads the list before SDKCore.init runs AllServers.Init: the entry must survive it.
        AllServers.setOptionalServerList("{servers:[{name:\"stage2mb024\",url:\"http://127.0.0.1:8642/\"}]}");
        AllServers.Init();
        AllServers.setServerToUseGivenServiceName("Live");
        assertTrue(AllServers.isLive());
        assertFalse(AllServers.getHereAPIBaseURI().contains("127.0.0.1"));

        AllServers.setServerToUseGivenServiceName("stage2mb024");
        assertFalse(AllServers.isLive());
        assertFalse(AllServers.isSandbox());
        assertTrue(AllServers.getAllConfiguredServersMap().containsKey("stage2mb024"));
        assertEquals("http://127.0.0.1:8642", AllServers.getHereAPIBaseURI());
        assertEquals("http://127.0.0.1:8642/MerchantInitialize", AllServers.getUrlForApi("MerchantInitialize"));
        assertEquals("http://127.0.0.1:8642/NVPRefund",
                AllServers.Utils.transformUrlSession(AllServers.getUrlForApi("NVPRefund")));
        // Neither transform changes a local address; compare the "Other" server below, where the
        // OAuth transform does rewrite the host.
        assertEquals("http://127.0.0.1:8642", AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()));

        // A later list adds to the servers and may move one of them.
        AllServers.setOptionalServerList("{servers:[{name:\"stage2mb024\",url:\"http://127.0.0.1:9000\"},"
                + "{name:\"Other\",url:\"https://www.other.stage.example\"}]}");
        // No new setServerToUseGivenServiceName call is made here, yet the URL already uses port
        // 9000. The chosen name follows its entry's newest URL.
        assertEquals("http://127.0.0.1:9000/SearchInvoices", AllServers.getUrlForApi("SearchInvoices"));
        // "Live" is still configured, so the second list was merged into the map rather than
        // replacing it.
        assertTrue(AllServers.getAllConfiguredServersMap().containsKey("Live"));
        AllServers.setServerToUseGivenServiceName("Other");
        assertEquals("https://api.other.stage.example", AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()));
    }
}

/*
 * Each test gets its own JDK HttpServer on a free loopback port. That server is named "Local" in
 * the server list, and SDKCore is initialised against it. The handler records every request's API
 * name and device auth token in mReceived, then answers by API name: a success for
 * MerchantInitialize, a failure envelope for MerchantGetLocation, and an empty 404 for anything
 * else. One test drives a raw submit through ServiceInterfaceVolleyImpl and then a location lookup
 * through MerchantServiceImpl. waitFor pumps the Robolectric main looper until a callback has
 * added to its list, because answers are delivered there.
 */
package com.paypal.merchant.sdk.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeResponse;
import com.paypal.networking.InternalServiceCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Requests go out through the SDK's Volley client to a server named by the server list, and their
 * answers come back parsed to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceInterfaceVolleyImplTest {

    /**
     * Created in startServer and stopped in stopServer, so no server outlives its test.
     */
    private HttpServer mServer;
    /**
     * Synchronized because the handler adds from the server's own threads while the test thread
     * reads.
     */
    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which the test reads back with
        // getAddress().getPort(). A backlog of 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The API name is the last path segment, so "/MerchantInitialize" gives
                // "MerchantInitialize" whatever base path precedes it.
                String api = path.substring(path.lastIndexOf('/') + 1);
                // getFirst gives null when the header is absent, which would record
                // "MerchantInitialize null" and fail the check for "session-1".
                mReceived.add(api + " " + exchange.getRequestHeaders().getFirst("X-PAYPAL-DEVICE-AUTH-TOKEN"));
                String body = "";
                if (api.equals("MerchantInitialize")) {
                    body = "{\"responseEnvelope\":{\"ack\":\"Success\"},"
                            + "\"userDetails\":{\"email\":\"shop@mail.example\",\"businessName\":\"Corner Shop\"},"
                            + "\"productSettings\":[{\"n\":\"CurrencyCode\",\"v\":\"GBP\"}],\"unavailableFeatures\":[\"AMEX\"]}";
                } else if (api.equals("MerchantGetLocation")) {
                    // An ack of Failure with an error list; its errorId is what the SDK maps to a
                    // common error.
                    body = "{\"responseEnvelope\":{\"ack\":\"Failure\"},"
                            + "\"error\":[{\"errorId\":\"600028\",\"message\":\"Location not found\"}]}";
                }
                byte[] bytes = body.getBytes("UTF-8");
                // An empty body is answered as 404 with length -1, which tells HttpExchange that
                // no body follows. A known API gets 200 with its exact byte count.
                exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length > 0 ? bytes.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                // Closing the body stream ends the exchange. The zero-byte write before it is
                // harmless for the 404 case.
                out.close();
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void answersOfTheChosenServerReachTheCaller() {
        // The URL has no trailing slash here, unlike in AllServersTest; the base URI ends up the
        // same form either way.
        AllServers.setOptionalServerList("{servers:[{name:\"Local\",url:\"http://127.0.0.1:"
                + mServer.getAddress().getPort() + "\"}]}");
        SDKCore.init(RuntimeEnvironment.getApplication(), "Local");
        // This session string is what the server sees in X-PAYPAL-DEVICE-AUTH-TOKEN, as the check
        // of mReceived below requires.
        SDKCore.setCredentials(new HybridCredentials("session-1"));

        // getResponse hands the SDK this object to parse the answer into; invoke then reports the
        // result, and adding it to answered releases waitFor.
        final MerchantInitializeResponse response = new MerchantInitializeResponse();
        final List<MerchantInitializeResponse> answered = new ArrayList<MerchantInitializeResponse>();
        ServiceInterfaceVolleyImpl.getInstance().submit(new MerchantInitializeRequest(),
                new InternalServiceCallback<MerchantInitializeResponse>() {
                    @Override
                    public void invoke(MerchantInitializeResponse result) {
                        answered.add(result);
                    }

                    @Override
                    public MerchantInitializeResponse getResponse() {
                        return response;
                    }
                });
        waitFor(answered);
        assertTrue(mReceived.contains("MerchantInitialize session-1"));
        assertTrue(response.isSuccess());
        assertEquals("shop@mail.example", response.getEmail());
        assertEquals("GBP", response.getCurrencyCode());
        // unavailableFeatures lists only AMEX, so AMEX is refused while Discover, not listed,
        // stays allowed.
        assertFalse(response.canProcessAMEX());
        assertTrue(response.canProcessDiscover());

        // A failure envelope reaches the service's caller as the mapped SDK error.
        final List<Boolean> failed = new ArrayList<Boolean>();
        ServiceCallback<List<CheckedInMerchantLocation>> callback = new ServiceCallback<List<CheckedInMerchantLocation>>() {
            @Override
            public void invoke(List<CheckedInMerchantLocation> locations) {
                failed.add(locations == null);
            }
        };
        // Only the MerchantGetLocation answer carries errorId 600028, so the checks below expect
        // this call to reach that API.
        MerchantServiceImpl.getInstance().getCheckedInMerchantLocationList(callback);
        waitFor(failed);
        // On failure the callback is invoked with null locations, and its success flag and errors
        // carry the outcome.
        assertTrue(failed.get(0));
        assertFalse(callback.isSuccess());
        ServiceError error = (ServiceError) callback.getErrors().get(0);
        assertEquals("600028", error.getErrorCode());
        // errorId "600028" is mapped to the LocationNotFound common error.
        assertEquals(LibraryErrors.CommonErrors.LocationNotFound, error.getCommonError());
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper, where network answers are posted,
     * then sleeps 10 ms. It fails with "no answer" if the list is still empty.
     */
    private static void waitFor(List<?> answers) {
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
        assertFalse("no answer", answers.isEmpty());
    }
}

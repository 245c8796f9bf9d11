/*
 * Drives the app's own services against LocalServer on its default port. The server is started
 * once for the class, so all tests share it and whatever it stores. The first test waits for the
 * device list and the SDK feature map fetched at start, then checks that resending the stored date
 * gives an empty answer. The second evaluates the feature map script through a WebView-backed
 * processor and checks features and alerts per country. The third looks barcodes up in a
 * merchant's saved items, then in the product table, then fails for an unknown code. The handler
 * helper writes results into one-element arrays that waitFor polls.
 */
package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.paypal.here.MyApp;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.communication.data.remoteinstructions.RemoteInstructionsDTO;
import com.paypal.here.communication.response.barcode.MiloProductDTO;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.util.js.BridgeJavaScriptProcessor;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.SDKFeatureMap;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityServiceImpl;
import com.paypal.merchant.sdk.internal.service.SDKServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.SDKUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The app's own request and response classes against the server, which runs before the app is
 * created (MyApp fetches the SDK's feature map and the device list at start).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRequestsTest {

    @BeforeClass
    public static void startServer() throws IOException {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void sdkMapsComeFromTheServerAndAreNotSentAgainUnchanged() throws Exception {
        // The compatibility check is asynchronous, so this waits until it reports finished before
        // reading the model.
        waitFor(() -> DeviceCompatibilityServiceImpl.getInstance().hasCompatibilityCheckFinished());
        // this device is not in the list: the list's default entry
        assertTrue(SDKCore.getDeviceCompatibilityModel().isModelSupported());
        // the server's map is a later VERSION than the bundled one, which has no code 5813
        waitFor(() -> "125".equals(SDKFeatureMap.getInstance().getCaptureToleranceByMccCode("5813")));

        // The modified date saved in preferences after the list was fetched; an empty default
        // would mean nothing was stored.
        String stored = SDKUtils.getPreference("CompatibilityPreference", "supportedPhoneListModifiedDate", "");
        assertFalse(stored.isEmpty());
        final String[] list = new String[1];
        // Sending the stored date back asks only for a newer list.
        SDKServiceImpl.getInstance().getDeviceCompatibilityMap(new ServiceCallback<String>() {
            @Override
            public void invoke(String data) {
                list[0] = data;
            }
        }, stored);
        waitFor(() -> list[0] != null);
        // An empty string means the list has not changed since that date.
        assertEquals("", list[0]);
    }

    @Test
    public void featureMapScriptGivesEachCountryItsFeaturesAndAlertsComeByLanguage() throws Exception {
        FeatureMapService service = MyApp.getDomainServices().featureMapService;
        // The service evaluates the feature map script through this processor, so it is set before
        // getFeatureMap. It is backed by a WebView on the Robolectric application.
        service.setJavaScriptProcessor(new BridgeJavaScriptProcessor(new WebView(RuntimeEnvironment.getApplication())));
        final boolean[] done = new boolean[1];
        service.getFeatureMap(() -> done[0] = true);
        waitFor(() -> done[0]);

        RemoteInstructionsDTO instructions = MyApp.getApplicationServices().appConfigurationContext.getRemoteInstructions();
        FeatureMap gb = instructions.getFeatureMap("GB", 35);
        assertEquals("0808 157 0192", gb.getSupportNumber());
        assertEquals(Arrays.asList("m003"), gb.getAvaliableReaderList());
        assertEquals(Arrays.asList("contactless"), gb.getAvaliableFeatureList());
        FeatureMap us = instructions.getFeatureMap("US", 35);
        assertEquals(Arrays.asList("audio", "m010"), us.getAvaliableReaderList());
        assertTrue(us.getAvaliableFeatureList().contains("contactless_tipping"));
        // the one alert is for older Android versions only
        assertEquals(Arrays.asList(16, 17, 18), us.getAppAlert("old_android").getDeviceAndroidAPI());
        // The feature map carries no alert of severity one.
        assertTrue(service.getAlertsWithSeverityOne().isEmpty());

        final String[] message = new String[1];
        // A null error slot makes any error fail the test through the AssertionError in handler.
        service.getAppAlertMessage("old_android", handler(message, null));
        waitFor(() -> message[0] != null);
        // The message doubles as the assertion text, so a failure shows what came back.
        assertTrue(message[0], message[0].contains("Android version"));
    }

    @Test
    public void barcodesAreLookedUpInTheStoresThenInTheProductTable() throws Exception {
        // Logs in with a form-encoded password grant and takes session_token from the JSON answer,
        // for use as the device auth token below.
        String token = JsonParser.parseString(send("/Authentication", "application/x-www-form-urlencoded", null,
                "grant_type=password&email=merchant%40example.com&password=password1"))
                .getAsJsonObject().get("session_token").getAsString();
        // Saves item 7, its barcode and its image as merchant preferences. Each value is a string,
        // so the item's JSON is escaped inside the request's JSON.
        send("/MerchantSetPreferences", "application/json", token, "{\"preferences\":["
                + "{\"name\":\"SellableItem_7\",\"value\":\"{\\\"n\\\":\\\"House Blend\\\",\\\"p\\\":\\\"12.00\\\",\\\"id\\\":7}\"},"
                + "{\"name\":\"SellableItemBarcode_7\",\"value\":\"081234500016\"},"
                + "{\"name\":\"SellableItemImage_7\",\"value\":\"http://127.0.0.1:8642/images/IMG-7\"}]}");

        // a store sells it: its name and picture there
        MiloProductDTO sold = lookUp("081234500016");
        assertEquals("House Blend", sold.getName().getValue());
        assertEquals("http://127.0.0.1:8642/images/IMG-7", sold.getImageUrl().getValue());
        // only in the product table: brand and description, no picture
        MiloProductDTO known = lookUp("081234500023");
        assertEquals("Acme Sparkling Water 500 ml", known.getName().getValue());
        assertEquals("", known.getImageUrl().getValue());
        // with a picture, which the server serves
        MiloProductDTO pictured = lookUp("081234500030");
        assertEquals("Hill Press Ruled Notebook A5", pictured.getName().getValue());
        // getContentType below sends the request, so the image URL must really be served.
        HttpURLConnection picture = (HttpURLConnection) new URL(pictured.getImageUrl().getValue()).openConnection();
        assertEquals("image/png", picture.getContentType());

        final PPError<?>[] error = new PPError<?>[1];
        // A code found in neither a store nor the product table ends in onError, and the test
        // waits for error[0].
        MyApp.getDomainServices().inventoryService.getMiloData("000000000000", handler(new MiloProductDTO[1], error));
        waitFor(() -> error[0] != null);
    }

    // ---- helpers

    private static MiloProductDTO lookUp(String code) throws Exception {
        final MiloProductDTO[] found = new MiloProductDTO[1];
        MyApp.getDomainServices().inventoryService.getMiloData(code, handler(found, null));
        waitFor(() -> found[0] != null);
        return found[0];
    }

    /**
     * onSuccess stores the value in result[0]. onError stores the error when a slot was given, and
     * otherwise throws so that an unexpected error fails the test.
     */
    private static <T> DefaultResponseHandler<T, PPError<PPError.BasicErrors>> handler(final T[] result,
            final PPError<?>[] error) {
        return new DefaultResponseHandler<T, PPError<PPError.BasicErrors>>() {
            @Override
            public void onSuccess(T value) {
                result[0] = value;
            }

            @Override
            public void onError(PPError<PPError.BasicErrors> e) {
                if (error == null) {
                    throw new AssertionError("error " + e.getErrorCode());
                }
                error[0] = e;
            }
        };
    }

    /** Runs the main looper until the condition holds (network answers come to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each round, so a condition that already holds returns at
        // once. It throws "timed out" after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * POSTs the body as UTF-8 to the local server and returns the answer as text, adding the auth
     * token header only when one is given. getInputStream throws IOException for an error status.
     */
    private static String send(String path, String type, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + LocalServer.DEFAULT_PORT + path)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (token != null) {
            c.setRequestProperty("X-PAYPAL-DEVICE-AUTH-TOKEN", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

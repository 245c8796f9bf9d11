/*
 * Drives the app through AppDriver against LocalServer to check session recovery. The server is
 * restarted mid-test, so the token from the first login is no longer accepted. The next request
 * brings up the session timeout dialog. A wrong password there shows an error toast and leaves the
 * dialog open. The right password gets a new token and sends the rejected request again.
 */
package com.paypal.here.handlers.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.paypal.android.base.TokenManager;
import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;
import com.paypal.here.activities.saleshistory.SalesHistoryActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Account access: a request answered as from an expired session shows the re-login
 * dialog, and after the password the request is sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutJobTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so the server is up before the test body logs in.
        LocalServer.start(LocalServer.DEFAULT_PORT);
        // Marks the shadowed default Bluetooth adapter as enabled, so the app under Robolectric
        // sees Bluetooth switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void reLoginSendsTheFailedRequestAgain() throws Exception {
        app.logIn("merchant@example.com", "password1");
        // The login can land on the unsupported-swiper screen; going back from it leads to the
        // charge screen that the next line expects.
        if (app.current() instanceof SwiperNotSupportedController) {
            app.back();
        }
        app.current(ChargeActivity.class);
        // no reader is paired with the phone yet
        app.click(R.id.negativeBtn);
        app.click(R.id.settings_ab_button);
        app.tap(MyApp.getApp().getString(R.string.Menu_sales_activity));
        // Kept so the final check can show that the re-login replaced the first session token.
        String session = TokenManager.getSessionToken();

        // a new server knows no session: every token the app holds has expired
        LocalServer.start(LocalServer.DEFAULT_PORT);
        app.click(R.id.sales_history);
        app.current(SalesHistoryActivity.class);
        // The restarted server has served only this one SearchInvoices call, and its answer is
        // what brings up the timeout dialog checked next.
        assertEquals(Arrays.asList("SearchInvoices"), LocalServer.served());
        assertEquals(MyApp.getApp().getString(R.string.SessionTimeout_Title), app.<TextView>view(R.id.title).getText().toString());

        app.<TextView>view(R.id.password_credentials).setText("password2");
        app.click(R.id.login);
        // The wrong password leaves the dialog in place, which is why the same password field can
        // be filled again below.
        assertEquals(MyApp.getApp().getString(R.string.err_10803), ShadowToast.getTextOfLatestToast());

        app.<TextView>view(R.id.password_credentials).setText("password1");
        app.click(R.id.login);
        // The token must have changed, and SearchInvoices must be both the last call served and
        // served exactly twice: once rejected, once sent again.
        assertNotEquals(session, TokenManager.getSessionToken());
        List<String> served = LocalServer.served();
        assertEquals("SearchInvoices", served.get(served.size() - 1));
        assertEquals(2, Collections.frequency(served, "SearchInvoices"));
    }
}

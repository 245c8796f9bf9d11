/*
 * Drives the app as the example merchant through the business info screen, against a local server
 * started for each test. It fills every field but the city and checks that the screen refuses to
 * leave and names the city. It then adds a camera logo, signs out and back in, and checks that
 * each value and the logo still hold.
 */
package com.paypal.here.activities.businessinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.charge.ChargeActivity;

import java.io.FileOutputStream;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessInfoJobTest {

    @Before
    public void startServer() throws Exception {
        // The server runs on the default port, which the logo URL check below expects, and
        // stopServer ends it after each test.
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void businessInfoAndLogoHoldAtTheNextLogIn() throws Exception {
        AppDriver app = MerchantSession.logIn();
        app.click(R.id.settings_ab_button);
        app.click(R.id.business_info_layout);
        app.current(BusinessInfoController.class);

        app.type(R.id.address_line_1, "5 Market Street");
        app.type(R.id.state, "CA");
        app.type(R.id.postal_code, "95113");
        app.type(R.id.phone, "4085550111");
        app.type(R.id.email, "shop@example.com");
        app.type(R.id.website, "www.corner.example.com");
        app.type(R.id.twitter, "@corner");
        app.type(R.id.note, "Thank you");
        app.type(R.id.policy, "No returns");
        // without a city the screen stays and names the missing field
        app.back();
        app.current(BusinessInfoController.class);
        assertTrue(app.text(R.id.message).contains(app.current().getString(R.string.City)));
        app.click(R.id.positiveBtn);
        app.type(R.id.city, "San Jose");

        // the logo from the camera: the app hands it a file to write the picture into
        app.click(R.id.business_image_layout);
        // This confirms the prompt before the camera. The first intent sent outside the app
        // carries the file URI the camera is to write into.
        app.click(R.id.positiveBtn);
        Uri picture = app.outside().get(0).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(picture.getPath())) {
            // A blank 160 by 120 PNG is written at that path before the OK result. The result
            // carries no data (null), so the picture can only come from the file.
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.answer(Activity.RESULT_OK, null);
        // With the city now filled, leaving the screen reaches the charge screen.
        app.back();
        app.current(ChargeActivity.class);

        MerchantSession.logInAgain(app);
        String logo = MyApp.getDomainServices().merchantService.getActiveUser().getLogoUrl();
        // The logo URL must lie under the local server's images path, so the picture was uploaded
        // rather than kept only on the device.
        assertTrue(logo, logo.startsWith("http://127.0.0.1:" + LocalServer.DEFAULT_PORT + "/images/"));
        app.click(R.id.settings_ab_button);
        app.click(R.id.business_info_layout);
        assertEquals("5 Market Street", app.text(R.id.address_line_1));
        assertEquals("San Jose", app.text(R.id.city));
        assertEquals("CA", app.text(R.id.state));
        assertEquals("95113", app.text(R.id.postal_code));
        assertEquals("4085550111", app.text(R.id.phone));
        assertEquals("shop@example.com", app.text(R.id.email));
        assertEquals("www.corner.example.com", app.text(R.id.website));
        assertEquals("@corner", app.text(R.id.twitter));
        assertEquals("Thank you", app.text(R.id.note));
        assertEquals("No returns", app.text(R.id.policy));
        // The image hint is hidden once a logo is set.
        assertEquals(View.GONE, app.view(R.id.image_hint).getVisibility());
    }
}

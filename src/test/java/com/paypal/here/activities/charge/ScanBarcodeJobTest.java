package com.paypal.here.activities.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;

import java.util.Arrays;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job: scan a barcode to add an item, on the order entry's Scan tab, which a tablet with an
 * autofocus camera offers. The camera's stand-in decodes nothing: the scans come from the app's
 * FakeBarcodeScanService, as the scanner hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ScanBarcodeJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private static void scan(AppDriver app, String code) {
        MyApp.getDomainServices().fakeBarcodeScanService.performFakeScan(code);
        app.settle();
    }

    /**
     * An item's barcode adds it; a variation's adds that variation; a barcode that two items share
     * adds neither and says so; an unknown one is retried twice in silence and the third miss is
     * told. Coffee 3.00 (tax 0.25) and the small shirt 15.00 (no tax) come to 18.25.
     */
    @Test
    public void scannedBarcodesAddTheirItems() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        AppDriver app = StoredCatalog.logIn();
        app.click(R.id.barcode_mode);
        scan(app, StoredCatalog.COFFEE_CODE);
        assertEquals(StoredCatalog.COFFEE_CODE + " (Coffee)", app.text(R.id.scannedItemCode));
        app.click(R.id.beginNewScan);
        scan(app, StoredCatalog.SMALL_SHIRT_CODE);
        assertEquals(Arrays.asList("Shirt $15.00 Small 1", "Coffee $3.00 1"), app.rows(R.id.charge_list).subList(0, 2));

        app.click(R.id.beginNewScan);
        scan(app, StoredCatalog.MUG_CODE);
        assertTrue(app.shows(app.current().getString(R.string.barcode_multiple_item_found_text)));
        app.tap(app.current().getString(R.string.OK));
        assertEquals(StoredCatalog.MUG_CODE + " - " + app.current().getString(R.string.barcode_multiple_item_found),
                app.text(R.id.scannedItemCode));

        app.click(R.id.beginNewScan);
        String notFound = StoredCatalog.UNKNOWN_CODE + " - " + app.current().getString(R.string.barcode_no_item_found_text);
        scan(app, StoredCatalog.UNKNOWN_CODE);
        scan(app, StoredCatalog.UNKNOWN_CODE);
        assertFalse(app.shows(notFound));
        scan(app, StoredCatalog.UNKNOWN_CODE);
        assertEquals(notFound, app.text(R.id.scannedItemCode));
        assertEquals("$18.25", app.text(R.id.total));
    }
}

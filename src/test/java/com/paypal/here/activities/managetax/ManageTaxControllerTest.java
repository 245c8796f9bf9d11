package com.paypal.here.activities.managetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.LoggedIn;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.tax.ITaxService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class ManageTaxControllerTest {

    @Before
    public void logIn() throws Exception {
        LoggedIn.start();
    }

    @After
    public void stopServer() {
        LoggedIn.stop();
    }

    private ManageTaxController enter(String name, String rate) {
        ManageTaxController screen = Robolectric.buildActivity(ManageTaxController.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.tax_name)).setText(name);
        ((EditText) screen.findViewById(R.id.tax_amount)).setText(rate);
        // Done in the screen's action bar
        screen.getSupportActionBar().getCustomView().findViewById(R.id.ab_right_button).performClick();
        return screen;
    }

    @Test
    public void doneSavesANamedPositiveRateOnceAndRefusesTheRest() {
        ITaxService taxes = MyApp.getDomainServices().taxService;

        assertFalse(enter("", "8.25").isFinishing());
        assertFalse(enter("State", "0").isFinishing());
        assertTrue(taxes.getAllTaxRates().isEmpty());

        ManageTaxController saved = enter("State", "8.25");
        assertTrue(saved.isFinishing());
        assertEquals(1, taxes.getAllTaxRates().size());
        TaxRate rate = taxes.getAllTaxRates().get(0);
        assertEquals("State", rate.getName());
        assertEquals(0, new BigDecimal("0.0825").compareTo(rate.getRate()));
        Intent result = Shadows.shadowOf(saved).getResultIntent();
        assertEquals("State", TaxRate.Converters.fromBundle(result.getBundleExtra(TaxRate.class.getName())).getName());

        // a second rate under the same name is refused
        assertFalse(enter("State", "5").isFinishing());
        assertEquals(1, taxes.getAllTaxRates().size());
    }
}

/*
 * Builds the check-in drawer by hand inside a bare Robolectric activity. It wires the real
 * presenter to the app's services and to a ChargeScreen stub that records every active-customer
 * change in _changes. Two checked-in clients are put into the model, and then the first list row
 * is clicked. The test expects the model's pick, the recorded change, the list count and the
 * active-name label all to follow that click. Clicking remove must then clear the pick everywhere,
 * record a null change and hide the active-customer area.
 */
package com.paypal.here.activities.paypalcheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.error.InvoiceErrorPresenterFactory;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.internal.CheckedInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The check-in drawer: a tap on a customer's row picks that customer for the sale (the charge
 * screen is told, the customer leaves the list) and Remove gives the customer back.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPalCheckinViewTest {

    /**
     * Every customer passed to onChangeActiveCustomer, in order; dropping the pick adds a null.
     */
    private final List<CheckedInClient> _changes = new ArrayList<CheckedInClient>();

    @Test
    public void tappedCustomerIsPickedForTheSaleAndRemoveDropsThePick() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DomainServices ds = MyApp.getDomainServices();
        ApplicationServices as = MyApp.getApplicationServices();
        PayPalCheckinModel model = new PayPalCheckinModel();
        PayPalCheckinView view = new PayPalCheckinView();
        PayPalCheckinPresenter presenter = new PayPalCheckinPresenter(model, view, new ChargeScreen(), host,
                ds.merchantService, as.locationService, ds.trackingDispatcher, ds.paymentService,
                GenericRequestResponsePresenterFactory.buildPresenter(host, ds.merchantService, ds.trackingDispatcher, ds.loginFacade),
                as.appStatusService, InvoiceErrorPresenterFactory.create(host));
        // hookupMVP returns the drawer's root view, which the test searches for the list and
        // labels.
        View drawer = MVPFactory.hookupMVP(host, model, presenter, view);

        CheckedInClient ann = client("TAB-1", "Ann Buyer", "2026-12-15T10:00:00Z");
        CheckedInClient bob = client("TAB-2", "Bob Buyer", "2026-12-15T10:05:00Z");
        List<CheckedInClient> customers = new ArrayList<CheckedInClient>();
        customers.add(ann);
        customers.add(bob);
        // Check-in is enabled before the two clients are set, so the adapter then holds both rows.
        model.isCheckinEnabled.set(true);
        model.customerList.set(customers);

        ListView list = (ListView) drawer.findViewById(R.id.checkin_customer_list);
        // The row is built straight from the adapter without a layout pass, and its click stands
        // in for a tap on that customer.
        View firstRow = list.getAdapter().getView(0, null, list);
        // Item 0 is kept so the later assertions compare by identity with the picked customer.
        CheckedInClient tapped = (CheckedInClient) list.getAdapter().getItem(0);
        firstRow.performClick();

        assertSame(tapped, model.activeCustomer.value());
        assertEquals(1, _changes.size());
        assertSame(tapped, _changes.get(0));
        // The picked customer leaves the list, so two rows become one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(tapped.getClientsName(),
                ((TextView) drawer.findViewById(R.id.checkin_active_customer_name)).getText().toString());

        // Remove must undo the pick in three places: the model, the charge screen's last change
        // and the active-customer area's visibility.
        drawer.findViewById(R.id.checkin_remove_active_customer).performClick();

        assertNull(model.activeCustomer.value());
        assertNull(_changes.get(_changes.size() - 1));
        assertEquals(View.GONE, drawer.findViewById(R.id.checkin_active_customer).getVisibility());
    }

    private static CheckedInClient client(String tab, String name, String date) {
        // The arguments are a status, the tab id and a check-in time string; the name is set
        // afterwards.
        CheckedInClientImpl client = CheckedInClientImpl.createNewInstance("active", tab, date);
        client.setClientsName(name);
        return client;
    }

    /** The charge screen's side of the drawer: it records the customer it is told of. */
    private class ChargeScreen implements PayPalCheckin.Controller {
        public void onCheckMerchantLogo(IMerchant merchant, MerchantContext merchantContext) {
        }

        public void onChangeActiveCustomer(CheckedInClient checkedInClient) {
            // The only callback that records anything; the other methods are empty, so this test
            // checks none of their effects.
            _changes.add(checkedInClient);
        }

        public void handleDisabledLocation() {
        }

        public void hideCheckInLoadingDialog() {
        }

        public void toggleNavSlide() {
        }

        public void goToThankyou() {
        }
    }
}

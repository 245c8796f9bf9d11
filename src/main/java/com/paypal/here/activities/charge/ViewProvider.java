/*
 * Chooses between tablet and phone implementations using the is_tablet boolean resource, read from
 * the activity's resources on each call. Both createView overloads follow the same rule: the
 * multi-pane class on tablets, the single-pane class otherwise. Every argument is passed to the
 * chosen constructor unchanged.
 */
package com.paypal.here.activities.charge;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.paypal.here.R;
import com.paypal.here.activities.charge.orderentry.MultiPaneOrderEntryView;
import com.paypal.here.activities.charge.orderentry.OrderEntry;
import com.paypal.here.activities.charge.orderentry.OrderEntryView;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.ImageDownloadingService;

public class ViewProvider {
    /**
     * The private constructor stops instantiation, so only the static factories are used.
     */
    private ViewProvider() { }

    public static Charge.View createView(final ActionBarActivity containingActivity, final OrderEntry.View entryView, final PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher) {
        // Builds the charge screen view; MultiPaneChargeView is used when is_tablet is true.
        return containingActivity.getResources().getBoolean(R.bool.is_tablet) ?
                new MultiPaneChargeView(containingActivity, entryView, invoiceEventDispatcher) :
                new ChargeView(containingActivity, entryView, invoiceEventDispatcher);
    }

    public static OrderEntryView createView(final Activity containingActivity, final View parent, final ImageDownloadingService imageService,
                                            final DomainServices domainServices) {
        // Builds the order entry view by the same tablet test; the multi-pane subclass is returned
        // under the OrderEntryView type.
        return containingActivity.getResources().getBoolean(R.bool.is_tablet) ?
                new MultiPaneOrderEntryView(containingActivity, parent, imageService, domainServices) :
                new OrderEntryView(containingActivity, parent, imageService, domainServices);
    }
}

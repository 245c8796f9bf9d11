/*
 * Activity base that adds action bar home-button handling, empty IController hooks, and getters
 * for the domain and application services held by PPHActivity.
 */
package com.paypal.here.activities;

import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.mvc.IController;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public class DefaultController<T extends IModel> extends PPHActivity<T> implements IController {

    /**
     * Instance initialisers run after the PPHActivity constructor, so this reads _domainServices
     * as it stands at that point.
     */
    public TrackingServiceDispatcher _trackingDispatcher = _domainServices.trackingDispatcher;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home (up) button acts like the back key and returns true to mark the selection
            // handled; other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void processViewEvent(final ViewEvent event) {

    }

    public DomainServices getDomainServices() {
        return _domainServices;
    }

    public ApplicationServices getApplicationServices() {
        return _applicationServices;
    }
}

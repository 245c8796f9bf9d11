/*
 * Activity that builds the check-in settings screen and handles its navigation. initComponents
 * creates the model, view and presenter, passes the presenter the location and merchant services,
 * and sets the wired-up result as the content view. The presenter calls goToHowItWorks to open the
 * explanation screen. The up button and the back key both leave through onBackPressed with a
 * slide-out animation.
 */
package com.paypal.here.activities.checkinsettings;

import android.content.Intent;
import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;

/**
 * Checkin settings controller
 */
public class CheckinSettingsController extends DefaultController<CheckinSettingsModel> implements CheckinSettings.Controller {

    @Override
    public void initComponents() {
        _model = new CheckinSettingsModel();

        CheckinSettingsView view = new CheckinSettingsView(this);

        CheckinSettingsPresenter presenter =
                new CheckinSettingsPresenter(_model,
                        view,
                        this,
                        _applicationServices.locationService,
                        _domainServices.merchantService);


        this.setContentView(MVPFactory.hookupMVP(
                this,
                _model,
                presenter,
                view));

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The action-bar up button is handled as a back press so it gets the same exit
            // animation as the back key.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    @Override
    public void goToHowItWorks() {
        final Intent intent = new Intent(this, HowItWorks.class);
        this.startActivity(intent);
        // The slide_up entry here pairs with the slide_down exit in HowItWorks.onBackPressed.
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }
}

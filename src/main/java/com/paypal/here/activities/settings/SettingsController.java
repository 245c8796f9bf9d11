/*
 * Runs the settings menu activity. initComponents builds the model, view and presenter, wires them
 * through MVPFactory, and picks a navigation controller. On phones that controller is this
 * activity, which opens each section as its own activity with a slide-in animation. On tablets it
 * is a SettingsControllerMultiPane, which shows sections in a fragment pane and hands multi-user
 * setup back here. Lifecycle callbacks forward to the presenter, and initComponents must run
 * before onStart, because onStart uses _presenter and _view without null checks.
 */
package com.paypal.here.activities.settings;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.checkinsettings.CheckinSettingsController;
import com.paypal.here.activities.printersettings.PrinterSettingsActivity;
import com.paypal.here.activities.signaturesettings.SignatureSettingsActivity;
import com.paypal.here.activities.taxsettings.settings.TaxSettingsActivity;
import com.paypal.here.activities.tipsettings.TipSettingsActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

/**
 * Presents the client with a settings menu with various configuration options.
 */
@ReportingMetadata(SettingsReportingDescriptor.class)
public class SettingsController extends DefaultController<SettingsModel> implements Settings.Controller {

    /**
     * Assigned only in initComponents, which is why onDestroy checks it for null.
     */
    public Settings.Presenter _presenter;
    private SettingsView _view;

    @Override
    public void initComponents() {
        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        ActionBarFactory.createBackTitle(this, getString(R.string.SettingsTitle), actionBar);

        // MVP parts
        _model = new SettingsModel();
        // The view is built with the active user's country, so an active user must exist by this
        // point.
        _view = new SettingsView(_domainServices.merchantService.getActiveUser().getCountry());
        // The controller is fetched once and handed to the presenter, so on tablets every
        // navigation call from the presenter goes to the multi-pane controller.
        Settings.Controller controller = getController();
        _presenter = new SettingsPresenter(_model, _view, controller, _domainServices, _applicationServices);

        // Passed as context to the MVP component factory
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));

        // setup runs after setContentView. On tablets it puts the tax section into the
        // settings_container pane; on phones it does nothing.
        controller.setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_presenter != null) {
            _presenter.onDestroy();
        }
    }

    public Settings.Controller getController() {
        // Returns a new multi-pane instance on every call; initComponents calls it only once.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            return new SettingsControllerMultiPane(this, this);
        } else {
            return this;
        }
    }

    @Override
    public void setup() {
        // Do nothing by default
    }

    /**
     * Each phone navigation method starts the section's activity, slides it in from the left and
     * holds the outgoing screen in place.
     */
    public void goToTax() {
        startActivity(new Intent(this, TaxSettingsActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    public void goToTipping() {
        startActivity(new Intent(this, TipSettingsActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    public void goToCheckin() {
        startActivity(new Intent(this, CheckinSettingsController.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    public void goToPrinterDrawer() {
        startActivity(new Intent(this, PrinterSettingsActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToSignature() {
        startActivity(new Intent(this, SignatureSettingsActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    /**
     * Goes to the manage users activity.
     */
    @Override
    public void goToMultiUserSetup() {
        // The tablet controller also ends up here through its delegate, because multi-user setup
        // is always a separate activity.
        startActivity(new Intent(this, ManageUsersController.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the entry animation: this screen holds while the menu slides down.
        overridePendingTransition(R.anim.hold, R.anim.slide_down);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _presenter.onStart();
        // The tax rate is refreshed on every start so that a rate changed in the tax screen shows
        // on return.
        _view.refreshTaxRate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        _presenter.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.onResume();
    }
}

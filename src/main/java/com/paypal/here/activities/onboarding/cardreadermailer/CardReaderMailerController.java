/*
 * Hosts the card reader mailer's model, view and presenter and carries out the presenter's
 * navigation calls. initComponents builds the three and sets the hooked-up view as the content.
 * The presenter then calls back here to open the address list, show progress or an error, and
 * leave. An address picked on the list returns through onActivityResult to the presenter. A
 * receiver for the onboarding-done broadcast finishes the screen, and subclasses supply
 * goToNextScreen.
 */
package com.paypal.here.activities.onboarding.cardreadermailer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.onboarding.selectdifferentaddress.SelectDifferentAddressController;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.util.Toaster;

/**
 * The free card reader mailer. The three flows that offer it (native onboarding, the web
 * onboarding's bridge and the swiper compatibility screen) differ only in where they go next.
 */
public abstract class CardReaderMailerController extends DefaultController<CardReaderMailerModel>
        implements CardReaderMailer.Controller {

    /**
     * Request code of the address list; its result carries "address" and "addressid".
     */
    private static final int SELECT_ADDRESS = 1053;

    /**
     * One instance per activity, so onDestroy unregisters the same receiver that onCreate
     * registered.
     */
    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    /**
     * Kept so onActivityResult can hand a picked address on.
     */
    private CardReaderMailerPresenter _presenter;

    @Override
    public void initComponents() {
        _model = new CardReaderMailerModel();
        CardReaderMailerView view = new CardReaderMailerView();
        // The controller passes itself, so the presenter's navigation calls land in this activity
        // and its subclass.
        _presenter = new CardReaderMailerPresenter(_model, view, this, _domainServices.merchantService,
                _domainServices.swiperCompatibilityService, _trackingDispatcher);

        ActionBarFactory.createTitle(this, getString(R.string.order_card_reader_title), getSupportActionBar());
        // The view returned by hookupMVP becomes the content; the action bar title is set just
        // before.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    /**
     * Registered for the whole life of the screen, so the broadcast also closes it in the back stack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(_doneListener, new IntentFilter("com.paypal.here.onboardingdone"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(_doneListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with data counts; a cancelled list leaves the current address and
        // canOrder as they were.
        if (requestCode == SELECT_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            _presenter.onAddressSelected(data.getStringExtra("address"), data.getStringExtra("addressid"));
        }
    }

    @Override
    public void goToSelectDifferentAddress() {
        startActivityForResult(new Intent(this, SelectDifferentAddressController.class), SELECT_ADDRESS);
    }

    @Override
    public void showOrderProgress(boolean show) {
        if (show) {
            PPHDialog.ProgressDialogBuilder builder = new PPHDialog.ProgressDialogBuilder(this);
            builder.setMessage(getResources().getString(R.string.Loading));
            builder.show();
        } else {
            // Closing goes through the base class's hideLoadingDialog rather than the builder used
            // to show it.
            hideLoadingDialog();
        }
    }

    @Override
    public void showOrderError(String message) {
        // A null message from the service falls back to a generic error string.
        Toaster.longToast(message != null ? message : getString(R.string.err_10800), this);
    }

    public class OnboardingDoneListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                // finish closes this screen even when another screen of the flow is in front of
                // it.
                finish();
            }
        }
    }
}

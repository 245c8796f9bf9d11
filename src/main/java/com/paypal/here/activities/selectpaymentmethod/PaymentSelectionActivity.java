/*
 * Lets the merchant choose how the active invoice is paid. initComponents builds the model, a view
 * keyed by the merchant's country code and a delegating presenter, then joins them with MVPFactory
 * and uses the result as the content view. Lifecycle callbacks go to the presenter. The presenter
 * calls back the go-to methods, which either start a payment screen with a slide-in animation or,
 * for PayPal check-in, return RESULT_OK to the caller and finish. Only onDestroy checks _presenter
 * for null, so the other callbacks rely on initComponents having run first.
 */
package com.paypal.here.activities.selectpaymentmethod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.cardreader.connection.CardReaderListController;
import com.paypal.here.activities.cardreader.connection.CardReaderListMultiPaneController;
import com.paypal.here.activities.cardreader.devicesummary.CardReaderSummaryActivity;
import com.paypal.here.activities.cash.PaymentCashController;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;
import com.paypal.here.activities.invoice.SendInvoiceController;
import com.paypal.here.activities.manualentry.ManualCCEntryController;
import com.paypal.here.activities.paymentcheck.PaymentCheckController;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class PaymentSelectionActivity extends PPHActivity<PaymentSelectionModel> implements PaymentSelection.Controller{

    /**
     * Created in initComponents as a PaymentSelectionPresenterDelegate, which receives every
     * lifecycle, back and view call from this activity.
     */
    private PaymentSelection.Presenter _presenter;

    /**
     * The action bar's home item is handled as a back press, so it gets the same presenter
     * tracking and exit animation as the hardware back key. Any other item falls through to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void goToSoftwareUpdates() {
        // Tablets open the card reader list with the reader-summary section's ordinal under
        // "helpsectionindex". Phones go straight to the reader summary screen with reader type
        // "emv".
        if (MyApp.isTablet()) {
            Bundle bundle = new Bundle();
            bundle.putInt("helpsectionindex",
                          CardReaderListMultiPaneController.Sections.ReaderSummary.ordinal());
            Intent intent = new Intent(this, CardReaderListController.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("cardreadertype", "emv");
            Intent intent = new Intent(this, CardReaderSummaryActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void goToCardReaderConnection() {
        Intent intent = new Intent(this, CardReaderListController.class);
        // Records this screen's name under "callingactivityname" for the reader list activity.
        intent.putExtra("callingactivityname", "PaymentSelectionActivity");
        startActivity(intent);
    }

    @Override
    public void goToCashPayment() {
        // The outer Intent copies the inner one, so the target is still PaymentCashController.
        startActivity(new Intent(new Intent(this, PaymentCashController.class)));
        // The new screen slides in from the left while this one holds still. The card, invoice and
        // check paths use the same pair.
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToInvoicePayment() {
        startActivity(new Intent(new Intent(this, SendInvoiceController.class)));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToPayPalCheckinPayment() {
        // No new screen is started here. The choice goes back to the activity that started this
        // one as RESULT_OK with an intent naming ChargeActivity, and this screen closes with the
        // payment-options exit animation.
        setResult(Activity.RESULT_OK, new Intent(this, ChargeActivity.class));
        finish();
        overridePendingTransition(0, R.anim.payment_options_out);
    }

    @Override
    public void goToCreditCardPayment() {
        startActivity(new Intent(new Intent(this, ManualCCEntryController.class)));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToCheckOptionalNotes() {
        startActivity(new Intent(this, PaymentCheckController.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first. The presenter then logs the back navigation, and the exit
        // animation is set last so it applies to the closing transition.
        super.onBackPressed();
        _presenter.onBackKeyPressed();
        overridePendingTransition(0, R.anim.payment_options_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

        _presenter.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        _presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        _presenter.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

        _presenter.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The only lifecycle callback that tolerates a presenter that was never created.
        if(_presenter != null) {
            _presenter.onDestroy();
        }
    }

    @Override
    protected void initComponents() {
        // The action bar is set up before the content view is installed.
        setupActionBar();

        _model = new PaymentSelectionModel();

        // The active user must exist, because its country is dereferenced right away to build the
        // view.
        IMerchant merchant = _domainServices.merchantService.getActiveUser();
        PaymentSelectionView view = new PaymentSelectionView(merchant.getCountry().getCode());
        // The activity is passed twice, once as the Activity that the reader-specific presenters
        // are built from and once as their Controller.
        _presenter = new PaymentSelectionPresenterDelegate(this, merchant, _model, view, this, _domainServices,
                                                                      _applicationServices);

        // Hook up the MVP and use the resulting view as the content view of the activity
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }
    
    
	private void setupActionBar() {
		
		// When there is no support action bar, the back-title menu is simply not created. Without
		// braces, only the factory call depends on the null check.
		ActionBar actionBar = getSupportActionBar();
		
		if(actionBar != null)
		ActionBarFactory.createBackTitleMenu(this, getString(R.string.HELP_PAGE_TITLE_4), actionBar);
	}

    /**
     * The presenter calls this when no location fix is available; the check itself lives in the
     * base activity.
     */
    @Override
    public void checkPaymentLocation() {
        super.checkLocation();
    }

    @Override
    public void hideLoadingDialog() {
        // Closes whatever dialog PPHDialog is currently showing.
        PPHDialog.dismiss();
    }


    @Override
    public void goToSwiperUnsupportedScreen() {
        // Unlike the payment paths, no transition animation is set here.
        startActivity(new Intent(this, SwiperNotSupportedController.class));
    }
}

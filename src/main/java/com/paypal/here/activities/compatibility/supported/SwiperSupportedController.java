/*
 * Activity that runs the swiper-supported screen: initComponents builds the model, view and
 * presenter, seeds the model with whether a reader can be ordered online, and installs the MVP
 * content. Button clicks reach it through the presenter, and ordering either launches the card
 * reader mailer for a result or shows a customer-service dialog. Each of its finish calls is
 * preceded by setResult(RESULT_OK), and back presses are ignored, so the screen closes through
 * these flows.
 */
package com.paypal.here.activities.compatibility.supported;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.onboarding.cardreadermailer.CompatibilityCardReaderMailerController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.util.SystemUtils;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(SwiperSupportedReportingDescriptor.class)
public class SwiperSupportedController extends PPHActivity<SwiperSupportedModel> implements SwiperSupported.Controller {

    /**
     * Both services come from _domainServices, inherited from PPHActivity, during field
     * initialization.
     */
    private final SwiperCompatibilityService _compatibilityService = _domainServices.swiperCompatibilityService;
    private final IMerchantService _merchantService = _domainServices.merchantService;

    public SwiperSupportedController() {
    }

    @Override
    protected void initComponents() {
        _model = new SwiperSupportedModel();

        SwiperSupportedView view = new SwiperSupportedView();
        SwiperSupportedPresenter presenter = new SwiperSupportedPresenter(_model, view, this);

        // Set before hookupMVP builds the content; SwiperSupportedView.initLayout unboxes this
        // value to choose the button label, so it must not be left null.
        _model.canOrderSwiperOnline.set(_compatibilityService.canOrderSwiperOnline());

        ActionBar bar = getSupportActionBar();
        ActionBarFactory.createTitle(this, getString(R.string.card_notification_swiper_supported), bar);
        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // COMPATIBILITY is the request code used in doOrderCardReader. Only a successful mailer result
        // closes this screen, also with RESULT_OK; any other result leaves it open.
        if (requestCode == RequestCodes.COMPATIBILITY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void doOrderCardReader() {
        // The service is asked again at click time instead of reading the model. When online
        // ordering is allowed, the mailer screen is stored as shown before the mailer starts, and
        // its RESULT_OK comes back through onActivityResult and closes this screen too.
        if (_compatibilityService.canOrderSwiperOnline()) {
            _compatibilityService.setSwiperMailerScreenShown(true);
            Intent intent = new Intent(this, CompatibilityCardReaderMailerController.class);
            startActivityForResult(intent, RequestCodes.COMPATIBILITY);

        } else {
            callCustomerService();
        }
    }

    private void callCustomerService() {
        // Captured as final so both dialog listeners see the same merchant; it supplies the number
        // shown in the message and is passed to SystemUtils.callCustomerService on OK.
        final IMerchant merchant = _merchantService.getActiveUser();

        PPHDialog.AlertDialogBuilder alert = new PPHDialog.AlertDialogBuilder(this);
        alert.setTitle(getResources().getString(R.string.call_customer_service_for_swiper_order));
        alert.setMessage(SystemUtils.getCustomerServiceNumber(merchant));
        alert.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                SystemUtils.callCustomerService(merchant, SwiperSupportedController.this);
                setResult(RESULT_OK);
                finish();
            }
        });
        alert.setNegativeButton(R.string.Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                // Cancel also finishes with RESULT_OK, so the caller cannot tell a declined call
                // from an accepted one by the result code.
                setResult(RESULT_OK);
                finish();
            }
        });
        alert.show();
    }

    @Override
    public void doNoThanks() {
        PPHDialog.AlertDialogBuilder alert = new PPHDialog.AlertDialogBuilder(this);
        alert.setTitle(getResources().getString(R.string.reminder));
        // With cancel turned off and only a positive button, OK is the path that closes the
        // reminder and then the screen with RESULT_OK.
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.swiper_no_thanks_popup));
        alert.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });

        alert.show();
    }

    // back button is disabled on this screen
    @Override
    public void onBackPressed() {
        // do nothing
    }

}

/*
 * Fragment that assembles the help screen and carries out its navigation. On the first
 * onCreateView it reads the calling activity name from its arguments, builds the model, view and
 * presenter, and wires them through MVPFactory. The presenter calls back into
 * showCustomerServiceOptions when the user asks for contact help, and that method logs tracking
 * links and opens a customer service dialog for the active merchant user. The nested subclass
 * differs only in its action bar title.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(CardReaderHelpReportingDescriptor.class)
public class CardReaderHelpController extends AbstractSettingsBaseFragment implements
CardReaderHelp.Controller {

    /**
     * Both services are fetched once, when the fragment is constructed, from the application's
     * domain services.
     */
    private final TrackingServiceDispatcher _trackingDispatcher = MyApp.getDomainServices().trackingDispatcher;
    private final IMerchantService _merchantService = MyApp.getDomainServices().merchantService;

    private CardReaderHelpView _view;
    private CardReaderHelpModel _model;
    private CardReaderHelpPresenter _presenter;

    private String _callingActivityName;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setActionBar();
        // The model, view and presenter are built once per fragment instance; a later onCreateView
        // returns the same view rather than wiring up a second set.
        if (_view == null) {

            if (getArguments() != null) {
                _callingActivityName = getArguments().getString("callingactivityname");
            } else {
                // With no arguments the name falls back to an empty string, which matches no
                // caller below.
                _callingActivityName = "";
            }

            _model = new CardReaderHelpModel();
            _view = new CardReaderHelpView();
            _presenter = new CardReaderHelpPresenter(_model, _view, this,
                    MyApp.getApplicationServices().resourceService);
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        setHasOptionsMenu(true);

        return _view.getView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        switch (item.getItemId()) {
            // The action bar home button is handled like the back key, through the presenter;
            // other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    public void onBackPressed() {
        _presenter.onBackKeyPressed();
    }

    @Override
    public void showCustomerServiceOptions() {
        // The constant comes first, so a null name, which arrives when the launching intent had no
        // extra, simply fails the match; only this caller adds an extra tracking link.
        if ("PaymentSelectionActivity".equals(_callingActivityName)) {
            _trackingDispatcher.logLink(Links.ContactCSPaymentOptionsHelp);
        }
        Links callLinkType = Links.CallCustomerService;
        Links emailLinkType = Links.EmailCustomerService;
        CustomerServiceDialog contactCustomerService = new CustomerServiceDialog(getActivity(), _merchantService.getActiveUser(),
                _trackingDispatcher);
        contactCustomerService.setCallReportingLink(callLinkType);
        contactCustomerService.setEmailReportingLink(emailLinkType);
        contactCustomerService.show();
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(getString(R.string.emv_cardreader_troubleshoot_page_title));
    }

    @ReportingMetadata(CardReaderHelpReportingDescriptor.class)
    public static class MultiPaneCardReaderHelpController extends CardReaderHelpController {
        public MultiPaneCardReaderHelpController() {
            super();
        }

        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.card_readers));
        }
    }

}

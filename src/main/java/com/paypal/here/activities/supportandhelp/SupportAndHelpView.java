package com.paypal.here.activities.supportandhelp;

import android.view.View;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

/**
 * The main support and help view which contains the ui that will be displayed on screen to
 * the user, including all of the buttons for loading different faq urls
 */
public class SupportAndHelpView extends BindingView<SupportAndHelpModel> implements SupportAndHelp.View {

    /**
     * Set in initLayout from whether the layout contains cs_container; only Multipane highlights
     * entries.
     */
    enum Mode {
        Multipane,
        Singlepane;
    }

    /**
     * flag for whether this is in two pane mode
     */
    private Mode _mode;

    /**
     * The entries for the different support sections
     */
    @ViewWithId(R.id.top_faqs)
    private TextView _topFaqs;
    @ViewWithId(R.id.business_setup)
    private TextView _businessSetup;
    @ViewWithId(R.id.taking_payments)
    private TextView _takingPayments;
    @ViewWithId(R.id.learn_more)
    private TextView _learnMore;

    /**
     * keeps track of the currently selected view;
     */
    private View _currentlySelectedView;

    public SupportAndHelpView() {
        super(R.layout.customer_service);
    }

    @Override
    public void hideLearnMore() {
        // GONE removes the entry from the layout instead of leaving an empty gap.
        _learnMore.setVisibility(View.GONE);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // indicate whether this has been started in multiPane mode
        View containerView = _layoutDelegate.findViewById(R.id.cs_container);
        // The single-pane layout has no cs_container, so its absence means the list is shown
        // alone.
        if (containerView == null) {
            _mode = Mode.Singlepane;
        } else {
            _mode = Mode.Multipane;
        }
    }

    public boolean isSelectableMode() {
        // Highlighting applies only when the chosen page is shown beside the list.
        return _mode == Mode.Multipane;
    }

    private void deselectPreviousView() {
        // Does nothing before the first selection.
        if (null != _currentlySelectedView) {
            _currentlySelectedView.setSelected(false);
        }
    }

    /**
     * At most one entry is selected at a time; the previous one is cleared before the new one is
     * marked.
     */
    private void selectView(final View view) {
        deselectPreviousView();
        _currentlySelectedView = view;
        view.setSelected(true);
    }

    /**
     * Given the merchant singleton pass it to the customer service dialog so that it can launch
     * the support specifically tailored to the current merchant
     *
     * @param merchant - the merchant traversing the support area
     * @param dispatcher - the dispatcher used for reporting
     */
    @Override
    public void launchContactCustomerSupport(final IMerchant merchant, TrackingServiceDispatcher dispatcher) {
        // A new dialog is built on each call. The two reporting links tell call and email actions
        // apart.
        CustomerServiceDialog dialog = new CustomerServiceDialog(getContext(), merchant, dispatcher);
        dialog.setCallReportingLink(Links.CallCustomerService);
        dialog.setEmailReportingLink(Links.EmailCustomerService);
        dialog.show();
    }

    @Override
    public void onTopFaqsSelected() {
        if (isSelectableMode()) {
            selectView(_topFaqs);
        }
    }

    @Override
    public void onBusinessSetupSelected() {
        if (isSelectableMode()) {
            selectView(_businessSetup);
        }
    }

    @Override
    public void onTakingPaymentsSelected() {
        if (isSelectableMode()) {
            selectView(_takingPayments);
        }
    }

    @Override
    public void onLegalAgreementsSelected() {
        // NB: there is no view to select in this case.
        if (isSelectableMode()) {
            // Clears the highlight so no FAQ entry stays selected while legal agreements are
            // shown.
            deselectPreviousView();
        }
    }
}

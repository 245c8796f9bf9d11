/*
 * Renders the per-user report. It inflates the report layout into the content stub of a shared
 * page template, lets the base class bind the annotated text views, and then fills them once from
 * the model. Amounts are formatted as decimals and combined with the currency symbol, and the
 * discount is also wrapped in parentheses. It sets up a back-and-title action bar, creating a
 * popup action bar when the activity has none.
 */
package com.paypal.here.activities.merchantreports.userreports;

import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

/**
 * 
 * User Report view  
 */
public class MerchantUserReportsView extends BindingView<MerchantUserReportsModel>
            implements MerchantUserReports.View {

       /**
        * May be null when the activity has no support action bar; initLayout then replaces it with
        * a popup action bar.
        */
       private ActionBar _supportActionBar;
       private String _headerText;
	
		/**
		 * These fields are bound by id from the inflated report layout, so they hold no value
		 * until the layout is set up.
		 */
		@ViewWithId(com.paypal.here.R.id.discount_amount_text)
    	private TextView _discountAmount;
    	@ViewWithId(com.paypal.here.R.id.gross_sales_amount)
    	private TextView _grossSalesAmount;
    	@ViewWithId(com.paypal.here.R.id.gross_sales_amount_badge)
    	private TextView _grossSalesAmountBadge; 
    	@ViewWithId(com.paypal.here.R.id.tax_amount_text)
    	private TextView _taxAmount;
    	@ViewWithId(com.paypal.here.R.id.tip_amount_text)
    	private TextView _tipAmount;
    	@ViewWithId(com.paypal.here.R.id.total_collected_amount)
    	private TextView _totalAmount;
    	@ViewWithId(com.paypal.here.R.id.report_username)
    	private TextView _userName;
    	
    /**
     * The shared template holds a content stub, and initLayout fills that stub with this screen's
     * own layout.
     */
    public MerchantUserReportsView(final ActionBar actionBar, final String headerText) {
        super(com.paypal.here.R.layout.layout_destination_page_template);
        _supportActionBar = actionBar;
        _headerText = headerText;
    }

    @Override
    protected void initLayout() {
        //inflate the stub
        ViewStub stub = findViewById(com.paypal.here.R.id.content_stub, ViewStub.class);
        stub.inflate(_inflater, com.paypal.here.R.layout.merchant_user_report);

        //call super now that the layout is inflated.
        super.initLayout();
        // The fields are filled only once, here, and modelChanged in the presenter is empty. Later
        // model changes therefore do not reach the screen.
        updateFields();

        if (_supportActionBar == null) {
            _supportActionBar = new PopupActionBar(_layoutDelegate);
        }
        // Builds the back button and title from the header text given by the controller.
        ActionBarFactory.createBackTitle(getContext(), _headerText, _supportActionBar);
    }
    
    /**
     * The user name and the gross quantity badge are shown as they are. The other four amounts
     * each go through decimal formatting and then the currency pattern. The discount alone passes
     * through a further parenthesis pattern.
     */
    private void updateFields() {
    	_userName.setText(_model.userName.value());
		_grossSalesAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(_model.grossAmount.value())));
		_grossSalesAmountBadge.setText(_model.grossQuantity.value());
		_discountAmount.setText(addParentheses(addCurrencySymbol(BigDecimalUtils.formatAsString(_model.discountAmount.value()))));
		_taxAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(_model.taxAmount.value())));
		_tipAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(_model.tipAmount.value())));
		_totalAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(_model.totalAmount.value())));
    }
    
    private String addCurrencySymbol(String amount){
    	 // The format string takes the currency symbol as its first argument and the formatted
    	 // amount as its second, so their layout is set by the string resource.
    	 return String.format(_parent.getString(com.paypal.here.R.string.salesreport_currency_amount), _model.currencySymbol.value(), amount);
    }
    
    private String addParentheses(String amount){
    	// The parenthesis style comes from a string resource, so the amount is simply dropped into
    	// that pattern.
    	return String.format(_parent.getString(R.string.salesreport_wrap_parens), amount);
    }
}

/*
 * Shows a merchant sales details report: collected totals per tender type, a list of products sold
 * and a list of sales per seller, filled in from model property changes. modelChanged picks one of
 * three update methods by property key, and each one posts a Runnable to a Handler created in the
 * constructor, so the views change later on that handler's looper. setWaitingRequestCount and
 * dismissDialog share a counter so the progress dialog from showGenerateReportDialog closes only
 * after the expected number of dismissDialog calls. A tap on a seller row stores that seller in
 * the model and sends EMPLOYEE_SELECTED to the view listener, and the retry dialog's Retry button
 * sends RETRY.
 */
package com.paypal.here.activities.merchantreports.salesdetails;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.reports.employeesales.SalesBySeller;
import com.paypal.here.domain.merchant.reports.productssold.Product;
import com.paypal.here.domain.merchant.reports.salessummary.TenderDetails;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.List;

public class MerchantSalesDetailsView extends BindingView<MerchantSalesDetailsModel> implements MerchantSalesDetails.View
{

	/**
	 * These eight tender-row containers are only ever made visible, by updatePaymentType, and only
	 * for a tender whose collected total is above zero; nothing here hides them again.
	 */
	@ViewWithId(R.id.paypal_layout)
	private RelativeLayout _paypalPaymentLayout;

	@ViewWithId(R.id.cash_layout)
	private RelativeLayout _cashPaymentLayout;

	@ViewWithId(R.id.check_layout)
	private RelativeLayout _checkPaymentLayout;

	@ViewWithId(R.id.card_contactless_layout)
	private RelativeLayout _cardContactlessPaymentLayout;

	@ViewWithId(R.id.card_keyed_layout)
	private RelativeLayout _cardKeyedPaymentLayout;

	@ViewWithId(R.id.card_swipe_layout)
	private RelativeLayout _cardSwipePaymentLayout;

	@ViewWithId(R.id.card_pin_layout)
	private RelativeLayout _cardPinPaymentLayout;

	@ViewWithId(R.id.card_scan_layout)
	private RelativeLayout _cardScanPaymentLayout;

	@ViewWithId(R.id.paypal_quantity)
	private TextView _paypalQuantity;

	@ViewWithId(R.id.paypal_total)
	private TextView _paypalTotal;

	@ViewWithId(R.id.cash_quantity)
	private TextView _cashQuantity;

	@ViewWithId(R.id.cash_total)
	private TextView _cashTotal;

	@ViewWithId(R.id.check_quantity)
	private TextView _checkQuantity;

	@ViewWithId(R.id.check_total)
	private TextView _checkTotal;

	@ViewWithId(R.id.card_contactless_quantity)
	private TextView _cardContactlessQuantity;

	@ViewWithId(R.id.card_contactless_total)
	private TextView _cardContactlessTotal;

	@ViewWithId(R.id.card_keyed_quantity)
	private TextView _cardKeyedQuantity;

	@ViewWithId(R.id.card_keyed_total)
	private TextView _cardKeyedTotal;

	@ViewWithId(R.id.card_swiped_quantity)
	private TextView _cardSwipedQuantity;

	@ViewWithId(R.id.card_swiped_total)
	private TextView _cardSwipedTotal;

	@ViewWithId(R.id.card_pin_quantity)
	private TextView _cardPinQuantity;

	@ViewWithId(R.id.card_pin_total)
	private TextView _cardPinTotal;

	@ViewWithId(R.id.card_scan_quantity)
	private TextView _cardScanQuantity;

	@ViewWithId(R.id.card_scan_total)
	private TextView _cardScanTotal;

	/**
	 * updateProductsSold appends one inflated row per product to this container.
	 */
	@ViewWithId(R.id.products_sold)
	private LinearLayout _productsSoldList;

	/**
	 * updateEmployeeSales appends one clickable row per seller here, but only when there is more
	 * than one seller.
	 */
	@ViewWithId(R.id.employee_sales)
	private LinearLayout _employeeSalesList;

	@ViewWithId(R.id.sales_by_user_header)
	private TextView _salesByUserHeader;

	/**
	 * May be null when passed in; initLayout then replaces it with a PopupActionBar.
	 */
	private ActionBar _supportActionBar;

    /**
     * new Handler() binds to the looper of the thread that constructs this view, so every posted
     * update runs on that thread after the current message finishes.
     */
    private Handler _updateHandler;

	private String _headerText;

    /**
     * Set by setWaitingRequestCount and decremented by dismissDialog; the progress dialog is
     * dismissed only when it reaches exactly zero.
     */
    private int _waitingRequestCount;



    public MerchantSalesDetailsView(ActionBar supportActionBar, String headerText)
	{
		// The template layout is inflated here, and the report body is put into its content stub
		// later in initLayout.
		super(R.layout.layout_destination_page_template);
        _updateHandler = new Handler();
		_supportActionBar = supportActionBar;
		_headerText = headerText;
        _waitingRequestCount = 0;
	}


	@Override
	protected void initLayout()
	{
		// The report content is inflated into the template's stub before super.initLayout() runs,
		// so the report's views are already in the hierarchy at that point.
		ViewStub stub = findViewById(R.id.content_stub, ViewStub.class);
		stub.inflate(_inflater, R.layout.merchant_sales_details_report);

        super.initLayout();

        // With no supplied action bar, a popup bar built on the layout delegate is used, so
        // createBackTitle always gets a non-null bar from this method.
        if(_supportActionBar == null){
            _supportActionBar = new PopupActionBar(_layoutDelegate);
        }
        ActionBarFactory.createBackTitle(getContext(), _headerText, _supportActionBar);
	}

	@Override
	public void modelChanged(ModelChangeEvent event)
	{
		super.modelChanged(event);

		// Keys are compared by identity, so only the model's own PropertyKeys instances match; any
		// other key is handled by super.modelChanged alone.
		PropertyKeys propTest = event.propertyKey;
		if(propTest == _model.merchantSalesSummary)
		{
			updatePaymentType();
		}
        else if(propTest == _model.productSoldList)
        {
            updateProductsSold();
        }
		else if(propTest == _model.employeeSales)
		{
			updateEmployeeSales();
		}
	}

	private void updatePaymentType()
	{


        // The model is read when the Runnable runs, not when it is posted, so it shows whatever
        // summary is current at that moment.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<TenderDetails> tenderDetails = _model.merchantSalesSummary.value().getTenderDetails();
                for (TenderDetails tenderDetail : tenderDetails) {
                    String type = tenderDetail.getTenderType();
                    // The currency symbol is prefixed to the formatted amount: if formatAsString
                    // gives "12.50" and the symbol is "$", the row shows "$12.50".
                    String total = BigDecimalUtils.formatAsString(tenderDetail.getTotalCollected());
                    total = addCurrencySymbol(total);
                    String quantity = Integer.toString(tenderDetail.getNoOfSales());

                    // compareTo ignores scale, so a total of 0.00 counts as zero. Zero or negative
                    // totals leave the row untouched.
                    if (tenderDetail.getTotalCollected().compareTo(BigDecimal.ZERO) > 0) {
                        // Type strings must match exactly and case-sensitively. CHIP fills the PIN
                        // row, KEY the keyed row and CONTACTLESS_CHIP the contactless row.
                        // Unlisted types are skipped.
                        if ("CASH".equals(type)) {
                            _cashTotal.setText(total);
                            _cashQuantity.setText(quantity);
                            _cashPaymentLayout.setVisibility(View.VISIBLE);
                        } else if ("KEY".equals(type)) {
                            _cardKeyedTotal.setText(total);
                            _cardKeyedQuantity.setText(quantity);
                            _cardKeyedPaymentLayout.setVisibility(View.VISIBLE);
                        } else if ("SWIPE".equals(type)) {
                            _cardSwipedTotal.setText(total);
                            _cardSwipedQuantity.setText(quantity);
                            _cardSwipePaymentLayout.setVisibility(View.VISIBLE);
                        } else if ("CHIP".equals(type)) {
                            _cardPinTotal.setText(total);
                            _cardPinQuantity.setText(quantity);
                            _cardPinPaymentLayout.setVisibility(View.VISIBLE);
                        } else if ("CONTACTLESS_CHIP".equals(type)) {
                            _cardContactlessTotal.setText(total);
                            _cardContactlessQuantity.setText(quantity);
                            _cardContactlessPaymentLayout.setVisibility(View.VISIBLE);
                        } else if ("SCAN".equals(type)) {
                            _cardScanTotal.setText(total);
                            _cardScanQuantity.setText(quantity);
                            _cardScanPaymentLayout.setVisibility(View.VISIBLE);
                        } else if ("PAYPAL".equals(type)) {
                            _paypalTotal.setText(total);
                            _paypalQuantity.setText(quantity);
                            _paypalPaymentLayout.setVisibility(View.VISIBLE);
                        } else if ("CHECK".equals(type)) {
                            _checkTotal.setText(total);
                            _checkQuantity.setText(quantity);
                            _checkPaymentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };

        _updateHandler.post(runnable);
	}

	private void updateProductsSold(){

        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // Only the first entry of the product-sold list is shown; an empty list adds no
                // rows.
                if (!_model.productSoldList.value().isEmpty()) {
                    List<Product> productsSold = _model.productSoldList.value().get(0).getProducts();
                    LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
                    for (Product p : productsSold) {
                        // The row is inflated with no parent and attached by addView below, so the
                        // root layout parameters from its XML are not applied.
                        RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.name_quantity_total_report_layout, null);

                        TextView name = (TextView) itemLayout.findViewById(R.id.item_name);
                        TextView quantity = (TextView) itemLayout.findViewById(R.id.quantity);
                        TextView total = (TextView) itemLayout.findViewById(R.id.total);

                        name.setText(p.getItemName());
                        quantity.setText(p.getQuantity().toString());
                        total.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(p.getSales())));

                        _productsSoldList.addView(itemLayout);
                    }
                }
            }

        };

        _updateHandler.post(runnable);
	}

	private void updateEmployeeSales()
	{

        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // The header is hidden at the start of each run, so it ends up visible only when
                // the current data has more than one seller.
                _salesByUserHeader.setVisibility(View.GONE);
                if (!_model.employeeSales.value().isEmpty()) {
                    List<SalesBySeller> employees = _model.employeeSales.value().get(0).getSalesBySeller();
                    // With exactly one seller, neither the header nor any row is added. With two
                    // sellers, the header and two rows appear.
                    if(employees.size() > 1){
                        _salesByUserHeader.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // emp is final so each row's click listener keeps its own seller.
                        for (final SalesBySeller emp : employees) {
                            RelativeLayout sellerLayout = (RelativeLayout) inflater.inflate(R.layout.name_quantity_total_user_report_layout, null);
                            TextView name = (TextView) sellerLayout.findViewById(R.id.item_name);
                            TextView quantity = (TextView) sellerLayout.findViewById(R.id.quantity);
                            TextView total = (TextView) sellerLayout.findViewById(R.id.total);

                            name.setText(emp.getSellerID());
                            quantity.setText(Integer.toString(emp.getNoOfSales()));
                            total.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(emp.getTotalCollected())));

                            sellerLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The selection is written to the model before the listener is
                                    // notified, so the handler of EMPLOYEE_SELECTED can read
                                    // selectedEmployee.
                                    _model.selectedEmployee.set(emp);
                                    notifyViewListener(MerchantSalesDetailsView.this, MerchantSalesDetails.View.MerchantSalesDetailsActions.EMPLOYEE_SELECTED);
                                }
                            });

                            _employeeSalesList.addView(sellerLayout);
                        }
                    }

                }

            }
        };

        _updateHandler.post(runnable);
	}

    private String addCurrencySymbol(String total){
        // The symbol always goes in front of the amount, whatever the currency.
        return _model.currencySymbol.value() + total;
    }

    @Override
    public void showGenerateReportDialog(){
        // The progress dialog has no buttons. It closes when the user cancels it or when
        // dismissDialog brings the waiting count to zero.
        PPHDialog.AlertDialogBuilder dialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        dialogBuilder.setTitle(_parent.getString(R.string.salesreport_generate_report));
        dialogBuilder.setShowProgressBar(true);
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }

    @Override
    public void showRetryRequestDialog() {
        PPHDialog.AlertDialogBuilder dialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        // The Retry button dismisses the dialog and then sends RETRY. Cancel only dismisses it.
        dialogBuilder.setTitle(R.string.Oops);
        dialogBuilder.setMessage(R.string.merchant_reports_failed_to_load);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(R.string.Retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                notifyViewListener(MerchantSalesDetailsView.this, MerchantSalesDetails.View.MerchantSalesDetailsActions.RETRY);
            }
        });
        dialogBuilder.setNegativeButton(R.string.Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void dismissDialog(){
        // Each finished request calls this once. After setWaitingRequestCount(2), the first call
        // leaves 1 and the second reaches 0 and dismisses. Extra calls take the count below zero,
        // so it will not dismiss again until the count is reset.
        _waitingRequestCount--;
        if(_waitingRequestCount == 0){
            PPHDialog.dismiss();
        }
    }

    @Override
    public void setWaitingRequestCount(int requestCount) {

        // This replaces the count rather than adding to it, so it must be called before the
        // matching dismissDialog calls arrive.
        _waitingRequestCount = requestCount;
    }
}

/*
 * View that starts from the shared large screen template and fills its content stub with the
 * order-card-reader layout.
 */
package com.paypal.here.activities.onboarding.ordercardreader;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;

public class OrderCardReaderView extends BindingView<IBindingModel> implements OrderCardReader.View {


	/**
	 * constructor, sets layout
	 */
	public OrderCardReaderView() {
		super(R.layout.screen_template_large);
	}

	/**
	 * Inflates the Order Card Reader content into the template
	 */
	@Override
	protected void initLayout() {
		ViewStub contentVS = findViewById(R.id.content_stub, ViewStub.class);
		contentVS.inflate(_inflater, R.layout.emv_order_card_reader);
		// The stub is inflated before super.initLayout() is called, so the order-card-reader
		// content is already in the hierarchy when the base class initializes.
		super.initLayout();
	}
}

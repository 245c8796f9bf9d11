package com.paypal.here.activities.cardswipedebugdetails;

import android.os.Bundle;

import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.domain.CardSwipeDebug;

public class CardSwipeDebugDetailsController extends DefaultController<CardSwipeDebugDetailsModel> {

	/**
	 * Rebuilds the record from the bundle that CardSwipeDebugController put under
	 * "cardswipedebug".
	 */
	@Override
	public void initComponents() {
		//get the Bundle from intent
		Bundle bundle = getIntent().getBundleExtra("cardswipedebug");
		
		//Convert the bundle back to the data model
		CardSwipeDebug debug = new CardSwipeDebug(bundle);
		
		_model = new CardSwipeDebugDetailsModel();
		
		// The view is created before debugObject is set, so its layout fields are found when
		// modelChanged fills them.
		IView cardSwipeDebugDetailsView = ViewFactory.createView(CardSwipeDebugDetailsView.class, this, _model, this); 
		this.setContentView(cardSwipeDebugDetailsView.getView());
		
		//set the data model so that other views will be notified
		_model.debugObject.set(debug);
		
	}

}

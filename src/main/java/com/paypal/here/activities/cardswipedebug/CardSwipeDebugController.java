package com.paypal.here.activities.cardswipedebug;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.cardswipedebugdetails.CardSwipeDebugDetailsController;

/**
 * Loads every stored swipe debug record and opens the details screen for the tapped one.
 */
public class CardSwipeDebugController extends DefaultController<CardSwipeDebugModel> {
	private IView _cardSwipeDebugView;

	@Override
	public void initComponents() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_model = new CardSwipeDebugModel();
		
		//get the list of swipe debug pay instances
		_model.cardSwipeDebugList.set(com.paypal.here.domain.CardSwipeDebug.Utils.getAll());
		// The list is set before the view is built, because the view reads it in initLayout.
		_cardSwipeDebugView = ViewFactory.createView(CardSwipeDebugView.class, this, _model, this); 
		this.setContentView(_cardSwipeDebugView.getView());
		
	}
	
	/**
	 * The view stores the tapped item in cardSwipeDetailsObject before raising the event, so the
	 * value read here is always set.
	 */
	@Override
	public void processViewEvent(ViewEvent event) {
		// When a list item is clicked, go to the view that shows error details.
		if (event.type.equals(CardSwipeDebug.ViewActions.CARD_SWIPE_DETAILS_CLICKED)) {
			//convert a CardSwipeDebugObject to a Bundle
			Bundle bundle = com.paypal.here.domain.CardSwipeDebug.Converters.toBundle(_model.cardSwipeDetailsObject.value());
			
			//create an intent with a Bundle
			Intent intent = new Intent(this, CardSwipeDebugDetailsController.class);
			// This key must match the one CardSwipeDetailsController reads with getBundleExtra.
			intent.putExtra("cardswipedebug", bundle);
			
			startActivity(intent);
		}
	}

}

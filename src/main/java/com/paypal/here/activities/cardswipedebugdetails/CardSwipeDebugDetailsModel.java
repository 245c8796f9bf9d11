/*
 * Holds the record shown on the details screen as a bound property. Setting it raises the model
 * change that the details view handles by building its rows.
 */
package com.paypal.here.activities.cardswipedebugdetails;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.here.domain.CardSwipeDebug;

public class CardSwipeDebugDetailsModel extends BindingModel {

	//item that holds card reader debug log
	public final Property<CardSwipeDebug> debugObject = new Property<CardSwipeDebug>("CARD_SWIPE_DEBUG_OBJECT", this);
	
	public CardSwipeDebugDetailsModel(){
		super(false);
		tryInitValidation();
	}

}

package com.paypal.here.activities.cardswipedebug;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

import java.util.List;

/**
 * Bound properties shared by the list view and its controller.
 */
public class CardSwipeDebugModel extends BindingModel {
	
	//list of swipe debug pay instances
	public final Property<List<com.paypal.here.domain.CardSwipeDebug>> cardSwipeDebugList = new Property<List<com.paypal.here.domain.CardSwipeDebug>>("CARD_SWIPE_DEBUG_LIST", this);
	
	//this holds the swipe debug data model which user clicked
	public final Property<com.paypal.here.domain.CardSwipeDebug> cardSwipeDetailsObject = new Property<com.paypal.here.domain.CardSwipeDebug>("CLICKED_CARD_SWIPE_DEBUG_OBJECT", this);
	
	/**
	 * Properties are declared as field initialisers, so they exist before this constructor runs.
	 */
	public CardSwipeDebugModel(){
		super(false);
		tryInitValidation();
	}
}

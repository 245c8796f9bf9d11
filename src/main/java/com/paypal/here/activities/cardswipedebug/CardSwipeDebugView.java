package com.paypal.here.activities.cardswipedebug;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

/**
 * View that contains the list of card reader debug items.
 */
public class CardSwipeDebugView extends BindingView<CardSwipeDebugModel> {
	
	//list of card reader debug items
	private ListView _cardSwipeDebugList;
	
	//empty list notification layout
	private LinearLayout _emptyListNotification;
	
	//list view adapter
	private CardSwipeDebugAdapter _adapter;

	/**
	 * Layout that holds the list and the empty-list notice.
	 */
	public CardSwipeDebugView() {
		super(R.layout.card_swipe_debug);
	}

	@Override
	protected void initLayout() {
		_cardSwipeDebugList = findViewById(R.id.card_swipe_list, ListView.class);
		_emptyListNotification = findViewById(R.id.empty_list_notification, LinearLayout.class);
		
		// The adapter keeps this list reference. Later notifications redraw from that same list
		// object.
		_adapter = new CardSwipeDebugAdapter(_parent, _model.cardSwipeDebugList.value());
		_cardSwipeDebugList.setAdapter(_adapter);
		
		// Taps are handled through the model and a view event, not by starting screens here.
		_cardSwipeDebugList.setOnItemClickListener(new CardSwipeDebugListListener());
		
		// Runs once at layout time, because the list may start empty.
		handleEmptyListNotification();
	}
	
	/**
	 * {@inheritDoc}
	 * <ul>
	 *     <li>Listens to "CARD_SWIPE_DEBUG_LIST" model property change events.</li>
	 * </ul>
	 */
    	@Override
    	public void modelChanged(ModelChangeEvent modelChangeEvent) {
		// The property object itself is compared, not its name.
		if (modelChangeEvent.propertyKey == _model.cardSwipeDebugList) {
			handleEmptyListNotification();
			
			_adapter.notifyDataSetChanged();
			_adapter.notifyDataSetInvalidated();
		}
    	}
    	
    	private void handleEmptyListNotification() {
    		// The list value must be non-null. One or more items hides the notice, and zero shows
    		// it.
    		if (_model.cardSwipeDebugList.value().size() >= 1) {
			_emptyListNotification.setVisibility(View.GONE);
		} else {
			_emptyListNotification.setVisibility(View.VISIBLE);
		}
    	}
    	
    	/**
    	 * Uses the tap position to index the model list, which is the list the adapter shows.
    	 */
    	public class CardSwipeDebugListListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			com.paypal.here.domain.CardSwipeDebug cardSwipeDebugObject = _model.cardSwipeDebugList.value().get(position);
			
			//set the data model to be used in the Card Swipe Debug Details page
			_model.cardSwipeDetailsObject.set(cardSwipeDebugObject);
			
			//notify the view listener that the user want to see card swipe details
			notifyViewListener(CardSwipeDebugView.this, CardSwipeDebug.ViewActions.CARD_SWIPE_DETAILS_CLICKED);
		}
    	}
}

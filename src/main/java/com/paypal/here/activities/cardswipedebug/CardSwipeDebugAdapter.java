/*
 * Binds a list of swipe-debug records to ListView rows, one row per record, with the position also
 * used as the item ID. getView reuses a recycled row when given one and otherwise inflates the
 * cell layout. It then fills the status icon, input type, amount, order number and date from the
 * record at that position, and alternates the row background. The constructor stores the given
 * list without copying it, so the owning view must call notifyDataSetChanged after the list
 * contents change.
 */
package com.paypal.here.activities.cardswipedebug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.util.CardInputMethodUtil;

import java.util.List;

/**
 * A custom adapter to support displaying previous pay instances logs in a list.
 */
public class CardSwipeDebugAdapter extends BaseAdapter {
	private Context _context;
	private LayoutInflater _inflater;
	private List<com.paypal.here.domain.CardSwipeDebug> _cardSwipeDebugList;
	/**
	 * Number of alternating row backgrounds; getView picks one by taking the position modulo this
	 * value.
	 */
	private static final int BACKGROUND_COUNT = 2;
	
	/**
	 * Constructor that initializes member variables.
	 * @param context   the context
	 * @param cardSwipeDebugList the list of swipe debug pay instances
	 */
	public CardSwipeDebugAdapter(final Context context, final List<com.paypal.here.domain.CardSwipeDebug> cardSwipeDebugList) {
		_context = context;
		// The inflater is fetched once from the context's system service and reused for every row
		// that needs a new cell.
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_cardSwipeDebugList = cardSwipeDebugList;
	}

	@Override
	public int getCount() {
		return _cardSwipeDebugList.size();
	}

	@Override
	public Object getItem(int position) {
		return _cardSwipeDebugList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so a record's ID changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			// Only runs when there is no recycled row, so each cell layout is inflated at most
			// once per reused view.
			rowView = _inflater.inflate(R.layout.card_swipe_debug_cell, null);
		}
		
		// The position must lie in 0 to getCount() minus 1, or the list lookup throws.
		com.paypal.here.domain.CardSwipeDebug cardSwipeDebug = _cardSwipeDebugList.get(position);
		
		ImageView swipeStatusIcon = (ImageView) rowView.findViewById(R.id.swipe_status_icon);
		TextView inputType = (TextView) rowView.findViewById(R.id.input_type);
		TextView invoiceAmount = (TextView) rowView.findViewById(R.id.invoice_amount);
		TextView orderNumber = (TextView) rowView.findViewById(R.id.order_number);
		TextView dateTime = (TextView) rowView.findViewById(R.id.date_time);
		
		// If there is no correlation ID, green icon is used; else red X icon
		if (StringUtils.isEmpty(cardSwipeDebug.getCorrelationID())) {
			swipeStatusIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_green_history));
		} else {
			swipeStatusIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_red_x_history));
		}
		
		inputType.setText(CardInputMethodUtil.getInputTypeDescription(_context, cardSwipeDebug.getInputType()));
		invoiceAmount.setText(BigDecimalUtils.formatAsString((cardSwipeDebug.getAmountCharged())));
		// The order-number resource is a format string, and the record's order number fills its
		// placeholder.
		orderNumber.setText(String.format(_context.getString(R.string.OrderWithNoDetails_RowTitle), cardSwipeDebug.getOrderNumber()));
		dateTime.setText(cardSwipeDebug.getDate().toLocaleString());
		
		//set cell's background, change color for each cell
		int color = position % BACKGROUND_COUNT;
		// Even positions get the dark drawable and odd ones the light drawable; for example,
		// position 3 gives 3 % 2 = 1, which is light.
		if (color == 0) {
			rowView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.transaction_details_item_dark));
		} else if (color == 1) {
			rowView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.transaction_details_item));
		}
		
		return rowView;
	}

}

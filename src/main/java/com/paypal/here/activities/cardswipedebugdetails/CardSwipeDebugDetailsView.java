/*
 * Renders one swipe-debug record as a column of label/value rows. initLayout only looks up the
 * title, the row container and the error-details section. All rows are built in modelChanged when
 * the record property is set, which the controller does after creating this view. Rows are
 * appended and never removed here, so each change of the record adds another full set. The
 * reader-name row and the correlation-ID row are conditional, and the error-details section is
 * visible exactly when the correlation ID is non-null.
 */
package com.paypal.here.activities.cardswipedebugdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.CardSwipeDebug;
import com.paypal.here.ui.views.TransactionDetailsItem;
import com.paypal.here.util.CardInputMethodUtil;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

/**
 * View that contains PayPal Here log details.
 */
public class CardSwipeDebugDetailsView extends BindingView<CardSwipeDebugDetailsModel> {
	
	/**
	 * Number of trailing card-number characters shown; for a 16-character number the substring
	 * runs from index 12 to 16.
	 */
	private static final int CARD_LAST_FOUR = 4;

	private LayoutInflater _layoutInflater;

	private TextView _titleText;
	private LinearLayout _swipeInfoContainer, _errorDetailsLayout;

	public CardSwipeDebugDetailsView() {
		super(R.layout.card_swipe_debug_details);
	}

	@Override
	protected void initLayout() {
		// Built from the view's context and reused for every row created in modelChanged.
		_layoutInflater = LayoutInflater.from(getContext());
		_titleText = findViewById(R.id.title_text, TextView.class);
		_swipeInfoContainer = findViewById(R.id.swipe_card_info_container, LinearLayout.class);
		_errorDetailsLayout = findViewById(R.id.error_details_layout, LinearLayout.class);
	}

	@Override
	public void modelChanged(ModelChangeEvent modelChangeEvent) {
		// Events for any other property are ignored.
		if (modelChangeEvent.propertyKey == _model.debugObject) {
			CardSwipeDebug debug = _model.debugObject.value();
			
			_titleText.setText(_parent.getString(R.string.Individual_Activity_Detail));
			
			// The date uses the default-locale format, the same as the list row.
			String date = debug.getDate().toLocaleString();
			String cardNumber = debug.getCardNumber();
			String cardIssuer = debug.getCardIssuer();
			// The card number must be non-null and at least four characters long, because the
			// last-four substring below starts at length minus four.
			int length = cardNumber.length();
			
			//Order number
			TransactionDetailsItem orderNo = TransactionDetailsItem.Tools.createNewItem(
					_layoutInflater, 
					String.format(_parent.getString(R.string.OrderWithNoDetails_RowTitle), ""), 
					debug.getOrderNumber());
			// The order label format gets an empty argument, so only the label remains and the
			// number goes in the value column. Rows appear in call order: order, date, issuer,
			// card number, read method, then the optional rows.
			_swipeInfoContainer.addView(orderNo);
			
			//Date
			TransactionDetailsItem dateItem = TransactionDetailsItem.Tools.createNewItem(
					_layoutInflater, 
					_parent.getResources().getString(R.string.InvoiceDateRowTitle), 
					date);
			_swipeInfoContainer.addView(dateItem);
			
			// Issuer
			TransactionDetailsItem issuerItem = TransactionDetailsItem.Tools.createNewItem(
					_layoutInflater, 
					_parent.getResources().getString(R.string.ShortUnknownCardName), 
					cardIssuer);
			_swipeInfoContainer.addView(issuerItem);

			// Card number
			String cardLastFour = cardNumber.substring(length - CARD_LAST_FOUR, length);
			// The issuer and the last four characters fill the SwipedCardDetails format; for a
			// number ending in 1234, the second argument is "1234".
			String lastFour = String.format(_parent.getString(R.string.SwipedCardDetails), cardIssuer, cardLastFour);
			TransactionDetailsItem cardNumberItem = TransactionDetailsItem.Tools.createNewItem(
					_layoutInflater, 
					_parent.getResources().getString(R.string.ReaderInfo_CardNum), 
					lastFour);
			_swipeInfoContainer.addView(cardNumberItem);
			
			// How the card was read
			String inputDescription = CardInputMethodUtil.getInputTypeDescription(_parent, debug.getInputType());
			TransactionDetailsItem readMethodItem = TransactionDetailsItem.Tools.createNewItem(
					_layoutInflater, 
					_parent.getResources().getString(R.string.Card_Read_Method), 
					inputDescription);
			_swipeInfoContainer.addView(readMethodItem);
			
			// The reader name row is added only when the input type matches the SyviVia source
			// type.
			if (debug.getInputType().getType().equals(SecureCreditCard.DataSourceType.SYVIVIA.getType())) {
				// Reader name for SyviVia input
				TransactionDetailsItem typeItem = TransactionDetailsItem.Tools.createNewItem(
						_layoutInflater, 
						_parent.getResources().getString(R.string.PracticeScreen_Title), 
						debug.getInputType().getName());
				// The value is the input type's own name, labeled with the practice-screen title
				// string.
				_swipeInfoContainer.addView(typeItem);
			}
			
			// Correlation ID
			if (debug.getCorrelationID() != null) {
				// Only null skips this row. An empty but non-null ID still adds it and shows the
				// error section, while the list icon treats an empty ID as green.
				TransactionDetailsItem correlationId = TransactionDetailsItem.Tools.createNewItem(
						_layoutInflater, 
						_parent.getResources().getString(R.string.CorrelationId_UserTitle), 
						debug.getCorrelationID());
				_swipeInfoContainer.addView(correlationId);
				
				_errorDetailsLayout.setVisibility(View.VISIBLE);
			} else {
				// Set in both branches, so the section's visibility always follows the current
				// record rather than the layout default.
				_errorDetailsLayout.setVisibility(View.GONE);
			}
		}
	}
}

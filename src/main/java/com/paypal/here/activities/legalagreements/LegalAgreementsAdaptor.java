/*
 * Turns each LegalAgreementPair into a list row by inflating the layout resource given at
 * construction and putting the pair's title into its legal_agreement_item text view.
 */
package com.paypal.here.activities.legalagreements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.paypal.here.R;
import com.paypal.here.domain.LegalAgreementPair;

import java.util.List;

public class LegalAgreementsAdaptor extends ArrayAdapter<LegalAgreementPair> {

	private Context _context;
	private int _layoutResourceId;

	public LegalAgreementsAdaptor(Context context, int layoutResourceId,
								  List<LegalAgreementPair> objects) {
		super(context, layoutResourceId, objects);
		this._context = context;
		this._layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View legalAgreementView, ViewGroup parent) {
		// The pair comes from the list handed to the constructor, so a null entry at a shown
		// position would fail when its title is read.
		LegalAgreementPair item = getItem(position);
		LayoutInflater inflater = ((LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Inflation has no parent, so the row is not attached here.
		legalAgreementView = inflater.inflate(_layoutResourceId, null);
		TextView textView = (TextView) legalAgreementView
				.findViewById(R.id.legal_agreement_item);
		textView.setText(item.getTitle());
		return textView;
	}
}

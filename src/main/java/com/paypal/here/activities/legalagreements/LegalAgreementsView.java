/*
 * Renders the agreements as a clickable list and rebuilds the list's adapter whenever the model's
 * agreement list changes. A click stores the chosen pair's title and URL in the model, then raises
 * LEGAL_AGREEMENT_CLICK, which the presenter turns into the controller's navigation.
 */
package com.paypal.here.activities.legalagreements;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class LegalAgreementsView extends BindingView<LegalAgreementsModel> implements LegalAgreements.View {

	// ListViews render the legal agreement view.
	private ListView _listView;

	public LegalAgreementsView(){
		super(R.layout.legal_agreements);
	}

	@Override
	protected void initLayout() {
		_listView = findViewById(R.id.list_container, ListView.class);
		_listView.setOnItemClickListener(new DetailItemClickListener());
	}

	/**
	 * Observes changes to model and updates view if
	 * property changed is in scope of this component
	 */
	@Override
	public void modelChanged(ModelChangeEvent evt) {
		super.modelChanged(evt);

		// Only the agreement list triggers a new adapter, so the title and URL set on each click
		// leave the list untouched.
		if(evt.propertyKey == _model.legalAgreementList) {
			_listView.setAdapter(new LegalAgreementsAdaptor(this.getContext(), R.layout.legal_agreement_item, _model.legalAgreementList.value()));
		}
	}

	class DetailItemClickListener implements AdapterView.OnItemClickListener{
		private DetailItemClickListener(){}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
			_model.legalAgreementTitle.set(_model.legalAgreementList.value().get(position).getTitle());
			_model.legalAgreementURL.set(_model.legalAgreementList.value().get(position).getUrl());
			// Raised last, so the model already holds the chosen URL and title when the controller
			// reads them.
			notifyViewListener(LegalAgreementsView.this, LegalAgreementsActions.LEGAL_AGREEMENT_CLICK);
		}
	}

}

/*
 * Binding view for the help screen: it inflates card_reader_help, backs the help list with an
 * adapter over the model's items, and turns taps on the contact button into a CONTACT_HELP event
 * for the presenter.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class CardReaderHelpView extends BindingView<CardReaderHelpModel> implements CardReaderHelp.View
{

    private CardReaderHelpAdapter _adapter;

	public CardReaderHelpView()
	{
        super(R.layout.card_reader_help);
    }

	@Override
	public void initLayout()
	{
        super.initLayout();

		final ListView helpList = findViewById(R.id.helplist, ListView.class);
        final Button contactService = findViewById(R.id.contact_service, Button.class);

        // The adapter keeps the list instance read here, so the model must already hold the items
        // when initLayout runs.
        _adapter = new CardReaderHelpAdapter(_parent, helpList, _model.cardReaderHelpList.value());
        helpList.setAdapter(_adapter);
        contactService.setOnClickListener(new ContactCustomerServiceListener());
	}

	@Override
	public void modelChanged(ModelChangeEvent event)
	{
		if(event.propertyKey.equals(_model.cardReaderHelpList))
		{
            // Redraws the rows from the list the adapter holds.
            _adapter.notifyDataSetChanged();
        }
	}

    class ContactCustomerServiceListener implements View.OnClickListener
    {
        private ContactCustomerServiceListener()
        {}

        @Override
        public void onClick(View v)
        {
            notifyViewListener(CardReaderHelpView.this, CardReaderHelpActions.CONTACT_HELP);
        }
    }

}

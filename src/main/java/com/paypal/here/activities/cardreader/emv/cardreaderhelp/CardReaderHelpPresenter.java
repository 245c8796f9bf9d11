/*
 * Presenter that fills the help model and relays the contact request. initComponents builds the
 * list of troubleshooting items from string and drawable resources and stores it in the model,
 * where the view picks it up for its adapter. When the view raises CONTACT_HELP, the presenter
 * asks the controller to show the customer service options. Model changes need no handling here.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;

import java.util.ArrayList;
import java.util.List;

public class CardReaderHelpPresenter extends AbstractPresenter<CardReaderHelp.View, CardReaderHelpModel, CardReaderHelp.Controller> implements CardReaderHelp.Presenter
{
	/**
	 * Resolves the icons and strings for the items; the controller supplies it from the
	 * application services.
	 */
	private ResourceService _resourseService;

	protected CardReaderHelpPresenter(CardReaderHelpModel model, CardReaderHelp.View view, CardReaderHelp.Controller controller, ResourceService resourseService)
	{
		super(model, view, controller);

		_resourseService = resourseService;
	}

	@Override
	public void initComponents()
	{
        initList();
	}

	@Override
	public void processViewEvent(ViewEvent event)
	{
		// Any other event type is ignored.
		if(event.type.equals(CardReaderHelp.View.CardReaderHelpActions.CONTACT_HELP))
		{
			_controller.showCustomerServiceOptions();
		}
	}

	@Override
	public void modelChanged(ModelChangeEvent event)
	{
		// Do nothing for model changes;
	}

	private void initList()
	{
		// Items are added in display order: the adapter shows them by list position, so the first
		// one added becomes the top row.
		List<CardReaderHelpItem> helpList = new ArrayList<CardReaderHelpItem>();

		// Each item takes its drawable, title and message from resources; six items follow in the
		// same pattern.
		CardReaderHelpItem wakeUp = new CardReaderHelpItem(_resourseService.getDrawable(R.drawable.pic_troubleshoot_sync), _resourseService.getString(R.string.BondHelp_wake_up_title), _resourseService.getString(R.string.BondHelp_wake_up_message));
		helpList.add(wakeUp);

		CardReaderHelpItem chargeReader = new CardReaderHelpItem(_resourseService.getDrawable(R.drawable.pic_troubleshoot_charge), _resourseService.getString(R.string.BondHelp_charge_reader_title), _resourseService.getString(R.string.BondHelp_charge_reader_message));
		helpList.add(chargeReader);

		CardReaderHelpItem restartReader = new CardReaderHelpItem(_resourseService.getDrawable(R.drawable.pic_troubleshoot_onswitch), _resourseService.getString(R.string.BondHelp_restart_reader_title), _resourseService.getString(R.string.BondHelp_restart_reader_message));
		helpList.add(restartReader);

		CardReaderHelpItem restartCreditApp = new CardReaderHelpItem(_resourseService.getDrawable(R.drawable.pic_troubleshoot_applogo), _resourseService.getString(R.string.BondHelp_restart_app_title), _resourseService.getString(R.string.BondHelp_restart_app_message));
		helpList.add(restartCreditApp);

		CardReaderHelpItem deleteReader = new CardReaderHelpItem(_resourseService.getDrawable(R.drawable.pic_troubleshoot_bluetooth), _resourseService.getString(R.string.BondHelp_delete_reader_title), _resourseService.getString(R.string.BondHelp_delete_reader_message));
		helpList.add(deleteReader);

		CardReaderHelpItem resetReader = new CardReaderHelpItem(_resourseService.getDrawable(R.drawable.pic_troubleshoot_reset), _resourseService.getString(R.string.BondHelp_reset_reader_title), _resourseService.getString(R.string.BondHelp_reset_reader_message));
		helpList.add(resetReader);

		// Setting the property publishes the finished list in the model.
		_model.cardReaderHelpList.set(helpList);
	}

}

/*
 * Hosts the help fragment. It copies the reader name and type extras from the launching intent
 * into an argument bundle, then adds a new controller fragment over the content area on first
 * creation.
 */
package com.paypal.here.activities.cardreader.emv.notconnectedhelp;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.here.activities.PPHActivity;

public class NotConnectedHelpActivity extends PPHActivity<NotConnectedHelpModel> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only extras that are present get copied, so a missing one reaches the controller as a
		// null string.
		final Bundle bundle = new Bundle();
		final Intent intent = getIntent();
		if (intent.hasExtra(NotConnectedHelpModel.CARD_READER_NAME)) {
			bundle.putString(NotConnectedHelpModel.CARD_READER_NAME,
					intent.getStringExtra(NotConnectedHelpModel.CARD_READER_NAME));
		}
		if (intent.hasExtra(NotConnectedHelpModel.CARD_READER_TYPE)) {
			bundle.putString(NotConnectedHelpModel.CARD_READER_TYPE,
					intent.getStringExtra(NotConnectedHelpModel.CARD_READER_TYPE));
		}

		final NotConnectedHelpController controller = new NotConnectedHelpController();
		controller.setArguments(bundle);
		// On recreation the fragment manager restores the earlier fragment, so adding another here
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, controller, NotConnectedHelpController.class.getSimpleName()).commit();
		}
	}

}

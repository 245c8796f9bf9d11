/*
 * Hosts the FAQ web view fragment full screen, passing it the url, title and customer service flag
 * from the launching intent, and plays a slide-out animation when going back.
 */
package com.paypal.here.activities.genericfaqwebview;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class GenericFaqWebViewActivity extends PPHActivity<GenericFaqWebViewModel> {

	private GenericFaqWebViewController _webViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Make action bar
		ActionBarFactory.createBackTitleMenu(this, getString(R.string.faq_title), getSupportActionBar());
		_webViewFragment = (GenericFaqWebViewController) getSupportFragmentManager()
				.findFragmentByTag(GenericFaqWebViewController.class.getSimpleName());
		// When the activity is recreated, the fragment manager already holds the tagged fragment,
		// so returning here avoids adding a second copy.
		if (_webViewFragment != null) {
			return;
		}
		_webViewFragment = new GenericFaqWebViewController();

		Intent intent = getIntent();

		Bundle args = new Bundle();
		args.putString("url", intent.getStringExtra("url"));
		args.putString("title", intent.getStringExtra("title"));
		// The flag defaults to false when the intent omits it.
		args.putBoolean("showCustomerService", intent.getBooleanExtra("showCustomerService", false));

		_webViewFragment.setArguments(args);

		getSupportFragmentManager()
				.beginTransaction()
				.add(android.R.id.content, _webViewFragment, GenericFaqWebViewController.class.getSimpleName())
				.commit();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // Called after super so the exit animation replaces the default transition of the
        // finishing activity.
        this.overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
	}

}

/*
 * Variant of the web onboarding screen for a merchant who is not eligible. It hides the back and
 * cancel controls, closes the screen on back, and registers the commands annotated in this class.
 * The learn-more command opens a country-specific information page chosen from the app's default
 * locale.
 */
package com.paypal.here.activities.onboarding.mweb;

import android.content.Intent;
import android.net.Uri;

import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.domain.onboarding.OnboardingAction;
import com.paypal.here.domain.onboarding.OnboardingCommand;
import com.paypal.here.domain.onboarding.OnboardingUtils;

public class NotEligibleController extends OnboardingController {
	@Override
	public void initComponents() {
		super.initComponents();
		// Set after super.initComponents, so these flags override whatever the base initialization
		// set.
		_model.setIsBackAvailable(false);
		_model.setIsCancelAvailable(false);
	}

	@Override
	protected void handleBack() {
		finish();
	}

	@Override
	protected void loadCommands() {
		// Fills the command map from this class's OnboardingCommand-annotated methods, which is
		// the only route to the private handleLearnMore.
		_commandMap.putAll(OnboardingUtils.loadCommands(this, NotEligibleController.class));
	}

	@OnboardingCommand( commandName=OnboardingAction.LEARN_MORE )
	private void handleLearnMore() {
		goToLearnMore();
	}

	private void goToLearnMore(){
		// Country codes are compared ignoring case. For example, "au" picks the Australian page,
		// while an unlisted country such as US keeps the default page.
		String country = PlatformUtil.getApplicatonDefaultLocale().getCountry();
		String learnMoreUrl = "http://www.paypal.com/here";
		if (country.equalsIgnoreCase("AU")) {
			learnMoreUrl = "https://www.paypal.com.au/here";
		} else if (country.equalsIgnoreCase("CA")) {
			learnMoreUrl = "https://www.paypal.ca/here";
		} else if (country.equalsIgnoreCase("HK")) {
			learnMoreUrl = "https://www.paypal.com.hk/here";
		} else if (country.equalsIgnoreCase("JP")) {
			learnMoreUrl = "https://www.paypal.jp/here";
		}

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(learnMoreUrl)));
	}
}

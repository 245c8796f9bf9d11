/*
 * Activity shown after registration that offers two paths: handleChoose opens the first native
 * onboarding screen chosen by OnBoardingUtils, and handleSkip ends this screen with RESULT_OK.
 */
package com.paypal.here.activities.onboarding.registrationcomplete;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.util.OnBoardingUtils;

public class RegistrationCompleteController extends DefaultController<RegistrationCompleteModel> {

	@Override
	public void initComponents() {
		_model = new RegistrationCompleteModel();
		setContentView(ViewFactory.createView(RegistrationCompleteView.class, this, _model, this).getView());
	}

	public void handleChoose(View view) {
		// The target screen depends on swiper compatibility and merchant data, so it is computed
		// on every call rather than fixed, and this screen stays open underneath.
		Class<?> cls = OnBoardingUtils.getFirstScreenForNativeOnboarding(_domainServices.swiperCompatibilityService, _domainServices.merchantService, this);
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	public void handleSkip(View view) {
		// Returns the launching intent unchanged as the result data.
		this.setResult(Activity.RESULT_OK, this.getIntent());
		finish();
	}
}

package com.paypal.here.activities.onboarding.militaryaddress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.onboarding.settings.OnboardingSettingsController;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

/**
 * Onboarding step for merchants whose addresses on file are all military ones, to which no free
 * card reader can be mailed: it tells them so, and Next goes on to the user settings.
 */
public class MilitaryAddressController extends DefaultController<MilitaryAddressModel> implements MilitaryAddress.Controller {

    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(_doneListener, new IntentFilter("com.paypal.here.onboardingdone"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(_doneListener);
    }

    @Override
    public void initComponents() {
        _model = new MilitaryAddressModel();
        MilitaryAddressView view = new MilitaryAddressView();
        MilitaryAddressPresenter presenter = new MilitaryAddressPresenter(_model, view, this);

        ActionBarFactory.createBackTitleButton(this, getString(R.string.order_card_reader_title),
                getString(R.string.generic_next), getSupportActionBar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToNextScreen();
                    }
                });
        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

    @Override
    public void goToNextScreen() {
        startActivity(new Intent(this, OnboardingSettingsController.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    public class OnboardingDoneListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                finish();
            }
        }
    }
}

package com.paypal.here.activities.swiperpracticetool.quicktips;

import android.os.Bundle;

import com.paypal.here.activities.PPHActivity;

/**
 * Phone host of the QuickTipsController fragment over the whole content area.
 */
public class QuickTipsActivity extends PPHActivity<QuickTipsModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, new QuickTipsController(),
                        QuickTipsController.class.getSimpleName()).commit();
    }

}

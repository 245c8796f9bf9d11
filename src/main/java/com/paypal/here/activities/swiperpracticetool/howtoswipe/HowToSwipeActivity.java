package com.paypal.here.activities.swiperpracticetool.howtoswipe;

import android.os.Bundle;

import com.paypal.here.activities.PPHActivity;

/**
 * Phone host of the HowToSwipeClassicController fragment over the whole content area.
 */
public class HowToSwipeActivity extends PPHActivity<HowToSwipeModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new HowToSwipeClassicController(),
                            HowToSwipeClassicController.class.getSimpleName()).commit();
        }
    }

}

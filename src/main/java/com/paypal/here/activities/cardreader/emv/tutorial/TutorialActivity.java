/*
 * Hosts the tutorial screen by copying the caller's activity name from the launching intent into
 * arguments and adding a TutorialController fragment over the activity's content area.
 */
package com.paypal.here.activities.cardreader.emv.tutorial;

import android.os.Bundle;

import com.paypal.here.activities.PPHActivity;

public class TutorialActivity extends PPHActivity<TutorialModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String callingActivityName = getIntent().getStringExtra(
                "callingactivityname");

        Bundle arguments = new Bundle();
        arguments.putString("callingactivityname", callingActivityName);

        // On recreation the fragment manager restores the fragment that was added earlier, so
        // adding another here would stack a second one; the arguments bundle built above is then
        // simply dropped.
        if (savedInstanceState != null) {
            return;
        }
        TutorialController tutorialController = new TutorialController();
        tutorialController.setArguments(arguments);
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, tutorialController,
                        TutorialController.class.getSimpleName()).commit();
    }

}

package com.paypal.here.activities.legalagreements;

import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

/**
 * Phone host of the {@link LegalAgreementsController} fragment; the tablet shows the fragment in
 * the support pane instead.
 */
public class LegalAgreementsActivity extends PPHActivity<LegalAgreementsModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarFactory.createBackTitleMenu(this, getString(R.string.LegalAgreements), getSupportActionBar());

        // Added only on a fresh start; a recreated activity gets its fragment back from the manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new LegalAgreementsController(), LegalAgreementsController.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The callers slide this screen in from the right, so it leaves to the right.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }
}

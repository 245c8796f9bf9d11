/*
 * Activity for the static how-it-works screen. It shows the how_it_works layout under an action
 * bar with a back arrow and title, and leaves by sliding down, matching the slide-up entry used
 * when the check-in settings screen opens it.
 */
package com.paypal.here.activities.checkinsettings;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.mvc.model.DefaultModel;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class HowItWorks extends DefaultController<DefaultModel> {

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow is routed through onBackPressed so it uses the same slide-down exit as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void initComponents() {
        this.setContentView(R.layout.how_it_works);
        setupActionBar();
    }


    private void setupActionBar(){
        final ActionBar actionBar = this.getSupportActionBar();
        ActionBarFactory.createBackTitle(this, this.getString(R.string.how_it_works_title), actionBar);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_down);

    }
}

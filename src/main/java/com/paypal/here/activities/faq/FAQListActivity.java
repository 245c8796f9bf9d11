/*
 * Hosts the FAQ topic screen: it sets a back-and-title action bar, passes the incoming "faq" JSON
 * text to a new FAQListController as a fragment argument under the same key, and adds that
 * fragment over the whole content area on first creation.
 */
package com.paypal.here.activities.faq;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class FAQListActivity extends PPHActivity<FAQListModel> {
    private FAQListController _faqListFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBarFactory.createBackTitleMenu(this, getString(R.string.faq_title), getSupportActionBar());
        _faqListFragment = new FAQListController();

        Intent intent = getIntent();
        intent.getStringExtra("faq");

        Bundle arguments = new Bundle();
        arguments.putString("faq", intent.getStringExtra("faq"));
        _faqListFragment.setArguments(arguments);

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // earlier one under the same tag, and adding again would stack a second copy.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, _faqListFragment, FAQListController.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this exit animation replaces the default one for the finishing
        // activity.
        this.overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }
}

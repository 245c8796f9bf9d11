/*
 * Hosts the sales-history screen. It switches the action bar to tab navigation and adds
 * SalesHistoryController as a fragment over the content area. It then keeps the selected tab in
 * step with page swipes reported through the controller's view.
 */
package com.paypal.here.activities.saleshistory;

import android.support.v7.app.ActionBar;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.domain.OnPageSwipeListener;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class SalesHistoryActivity extends PPHActivity<SalesHistoryModel> implements OnPageSwipeListener {

    private SalesHistoryController _controller;

    @Override
    protected void initComponents() {
        _controller = new SalesHistoryController();
        setupActionBar();
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, _controller, SalesHistoryController.class.getSimpleName()).commit();
        // Fragment commits run asynchronously, so the controller may not have built its view yet;
        // in that case it holds this listener until the view exists.
        _controller.setOnPageChangeListener(this);
    }

    public void setupActionBar() {
        final ActionBar ab = getSupportActionBar();

        ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBarFactory.createBackTitle(this, this.getString(R.string.SalesHistoryViewTitle), ab);
    }

    @Override
    public void onBackPressed() {
        if (_controller != null) {
            // The controller hears about the back press before the activity finishes, so the
            // presenter can react first.
            _controller.onBackPressed();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    @Override
    public void onPageSelected(SwipePages page) {
        //When user swipe to change view, we need to tell actionbar to change
        ActionBar actionBar = getSupportActionBar();
        int currTab = actionBar.getSelectedNavigationIndex();
        int newTab = page.getPosition();
        // Changing the tab only when it differs avoids reselecting the tab already shown.
        if (currTab != newTab) {
            actionBar.setSelectedNavigationItem(newTab);
        }
    }
}

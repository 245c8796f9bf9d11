package com.paypal.here.activities;

import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

/**
 * An interface class to ensure derived classes implement the
 * necessary functions
 *
 */
public abstract class AbstractSettingsBaseFragment extends BaseFragment {

    /**
     * Sets the associated ActionBar.
     *
     */
    public abstract void setActionBar();

    /**
     * Uses the given title to setup an ActionBar with back
     * button, title and menu button.
     *
     * @param title String
     */
    public void setupActionBarWithTitleMenu(final String title) {

        // _actionBarActivity is set in BaseFragment.onAttach only when the host is an
        // ActionBarActivity, so call this after attach to such a host.
        ActionBarFactory.createBackTitleMenu(_actionBarActivity, title, _actionBarActivity.getSupportActionBar());
    }

    /**
     * Uses the given title to setup an ActionBar with back
     * button and title.
     *
     * @param title String
     */
    public void setupActionBarWithTitle(final String title) {

        // Same precondition as above: the fragment must be attached to an ActionBarActivity.
        ActionBarFactory.createBackTitle(_actionBarActivity, title, _actionBarActivity.getSupportActionBar());
    }

}

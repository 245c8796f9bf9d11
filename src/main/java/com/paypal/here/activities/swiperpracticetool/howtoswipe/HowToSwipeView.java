/*
 * Builds the how-to-swipe screen inside the generic destination page template and gives it an
 * action bar with a back title. The constructor keeps the hosting activity. initLayout inflates
 * the swipe content into the template's stub before running the parent layout setup. It then asks
 * the activity for its support action bar, and uses a popup bar when the activity has none.
 */
package com.paypal.here.activities.swiperpracticetool.howtoswipe;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;

public class HowToSwipeView extends HowToSwipeClassicView implements HowToSwipe.View
{
    /**
     * Kept from the constructor because the action bar is looked up later, in initLayout.
     */
    private ActionBarActivity _parentActivity;

    public HowToSwipeView(ActionBarActivity parentActivity)
    {
        super(R.layout.layout_destination_page_template);
        _parentActivity = parentActivity;
    }

    @Override
    protected void initLayout()
    {
        ((ViewStub) findViewById(R.id.content_stub, ViewStub.class))
                .inflate(_inflater, R.layout.layout_how_to_swipe);

        super.initLayout();

        ActionBar actionBar = _parentActivity.getSupportActionBar();

        if (actionBar == null)
        {
            //Fall back to a popup action bar when the activity has none.
            actionBar = new PopupActionBar(_layoutDelegate);
        }

        String backTitle = getContext().getString(R.string.practice_swiping);
        ActionBarFactory.createBackTitle(_parentActivity, backTitle, actionBar);
    }
}

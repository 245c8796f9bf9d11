package com.paypal.here.ui.views.actionbarViews;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

/**
 * An action bar factory to create the common actionbars
 */
public class ActionBarFactory {

    /**
     * Returns an action bar with a back arrow on the left, the specified title, and no buttons
     *
     * @param context   caller context
     * @param title     action bar title
     * @param actionBar actual framework actionbar from the view controller
     * @return a back button and text only action bar
     */
    public static PPHActionBar createBackTitle(Context context, String title, ActionBar actionBar) {
        // Each factory builds a new PPHActionBar, which installs a fresh custom view on actionBar.
        // actionBar must not be null: construction accepts null, but every view lookup below goes
        // through it and throws. A null title also throws, because updateTitle upper-cases it.
        PPHActionBar ab = new PPHActionBar(context, actionBar);
        // connect back button and subfunctions
        ab.connectBackButton();

        // hide right button and left button
        ab.setRightButtonVisibility(View.GONE);
        // Only the text buttons are hidden. The left image stays visible because connectBackButton
        // shows it as the back arrow.
        ab.setLeftButtonVisibility(View.GONE);

        // set title
        ab.updateTitle(title);
        return ab;
    }

    /**
     * Returns an action bar with a back arrow on the left, the specified title, and no buttons
     *
     * @param context   caller context
     * @param inflater  the caller's layout inflater
     * @param title     action bar title
     * @param actionBar actual framework actionbar from the view controller
     * @return a back button and text only action bar
     */
    public static PPHActionBar createBackTitle(Context context, LayoutInflater inflater, String title,
            ActionBar actionBar) {
        // Same as the overload above, but inflates the layout with the caller's inflater instead
        // of LayoutInflater.from(context).
        PPHActionBar ab = new PPHActionBar(context, actionBar, inflater);
        // connect back button and subfunctions
        ab.connectBackButton();

        // hide right button and left button
        ab.setRightButtonVisibility(View.GONE);
        ab.setLeftButtonVisibility(View.GONE);

        // set title
        ab.updateTitle(title);
        return ab;
    }

    /**
     * Returns an action bar with a back arrow on the left, the specified title padded for a menu,
     * and no buttons
     *
     * @param context   caller context
     * @param title     action bar title
     * @param actionBar actual framework actionbar from the view controller
     */
    public static PPHActionBar createBackTitleMenu(Context context, String title, ActionBar actionBar) {
        PPHActionBar ab = new PPHActionBar(context, actionBar);
        // connect back button and subfunctions
        ab.connectBackButton();
        // Pads the title's left side by 110 pixels, not dp, so the physical offset changes with
        // screen density.
        ab.configureForMenu();

        // hide right button and left button
        ab.setRightButtonVisibility(View.GONE);
        ab.setLeftButtonVisibility(View.GONE);

        // set title
        ab.updateTitle(title);
        return ab;
    }

    /**
     * Returns an action bar with a back button on the left, the specified title,
     * and right button with listener.
     *
     * @param context     current activity context
     * @param title       action bar title
     * @param rightButton right button's title
     * @param actionBar   actual framework actionbar from the view controller
     * @param onClick     listener
     */
    public static PPHActionBar createBackTitleButton(Context context, String title,
            String rightButton, ActionBar actionBar,
            View.OnClickListener onClick) {
        // The right button's visibility is never set here, so it shows only as the layout defines
        // it.
        PPHActionBar ab = new PPHActionBar(context, actionBar);
        // connect back button and subfunctions
        ab.connectBackButton();

        // hide left button
        ab.setLeftButtonVisibility(View.GONE);

        // set right button and its title
        ab.setRightButtonTitle(rightButton);
        // A null onClick is skipped, which leaves the right button without a listener.
        ab.wireRightButton(onClick);

        // set title
        ab.updateTitle(title);
        return ab;
    }

    /**
     * Returns an action bar with a back button on the left, the specified title,
     * and right imagebutton with listener.
     *
     * @param context              current activity context
     * @param title                action bar title
     * @param rightImageResourceID drawable resource id of the right image
     * @param actionBar            actual framework actionbar from the view controller
     * @param onClick              listener
     */
    public static PPHActionBar createBackTitleImage(Context context, String title,
            int rightImageResourceID, ActionBar actionBar,
            View.OnClickListener onClick) {
        PPHActionBar ab = new PPHActionBar(context, actionBar);
        // connect back button and subfunctions
        ab.connectBackButton();
        // Both text buttons are hidden, so the right side shows only the image.
        ab.setLeftButtonVisibility(View.GONE);
        ab.setRightButtonVisibility(View.GONE);
        ab.setRightImageVisibility(View.VISIBLE);
        // wire and set image
        ab.wireRightImage(onClick);
        ab.setRightImageResource(rightImageResourceID);
        // set title
        ab.updateTitle(title);
        return ab;
    }

    /**
     * Returns an action bar with no left button, the specified title,
     * and right button with listener.
     *
     * @param context     current activity context
     * @param title       action bar title
     * @param rightButton right button's title
     * @param actionBar   actual framework actionbar from the view controller
     * @param onClick     listener
     */
    public static PPHActionBar createTitleButton(Context context, String title, String rightButton, ActionBar actionBar,
            View.OnClickListener onClick) {
        // No back button is connected, so the left image keeps the drawable and visibility given
        // in the layout.
        PPHActionBar ab = new PPHActionBar(context, actionBar);
        // hide left button
        ab.setLeftButtonVisibility(View.GONE);

        // set right button and its title
        ab.setRightButtonTitle(rightButton);
        ab.wireRightButton(onClick);

        // set title
        ab.updateTitle(title);
        return ab;
    }

    /**
     * Returns an action bar with a left button with listener, the specified title,
     * and right button with listener.
     *
     * @param context     current activity context
     * @param title       action bar title
     * @param actionBar   actual framework actionbar from the view controller
     * @param leftButton  left button's title
     * @param leftOnClick left button listener
     * @param rightButton right button's title
     * @param onClick     right button listener
     */
    public static PPHActionBar createButtonTitleButton(Context context, String title,
            ActionBar actionBar, String leftButton, View.OnClickListener leftOnClick, String rightButton,
            View.OnClickListener onClick) {
        // Neither button's visibility is set, so both depend on the layout's defaults. No back
        // button is connected either.
        PPHActionBar ab = new PPHActionBar(context, actionBar);

        // set right button, left button and their titles
        ab.setLeftButtonTitle(leftButton);
        // A null leftOnClick is passed through to setOnClickListener. A null onClick below is
        // ignored instead.
        ab.wireLeftButton(leftOnClick);
        ab.setRightButtonTitle(rightButton);
        ab.wireRightButton(onClick);

        // set title
        ab.updateTitle(title);
        return ab;
    }

    /**
     * Returns an action bar with an image with listener on the left, the specified title,
     * and no buttons.
     *
     * @param context           current activity context
     * @param title             action bar title
     * @param actionBar         actual framework actionbar from the view controller
     * @param leftImageResource drawable resource id of the left image
     * @param onClick           listener
     */
    public static PPHActionBar createImageTitle(Context context, String title, ActionBar actionBar,
            int leftImageResource,
            View.OnClickListener onClick) {
        // No back behavior is connected, so a tap on the left image goes only to onClick.
        PPHActionBar ab = new PPHActionBar(context, actionBar);
        // set left image button
        ab.wireLeftImage(onClick);
        // The caller's drawable goes into the same view that connectBackButton would use for the
        // back arrow.
        ab.setLeftImageResource(leftImageResource);
        ab.setLeftImageVisibility(View.VISIBLE);

        // hide right and left buttons
        ab.setRightButtonVisibility(View.GONE);
        ab.setLeftButtonVisibility(View.GONE);

        // set title
        ab.updateTitle(title);
        return ab;
    }

    /**
     * Returns an action bar with only a title
     *
     * @param context current activity context
     * @param title   action bar title
     */
    public static PPHActionBar createTitle(Context context, String title, ActionBar actionBar) {
        // No listeners are wired. The left and right images keep whatever visibility the layout
        // gives them.
        PPHActionBar ab = new PPHActionBar(context, actionBar);
        // hide right button and left button
        ab.setRightButtonVisibility(View.GONE);
        ab.setLeftButtonVisibility(View.GONE);

        // set title
        ab.updateTitle(title);
        return ab;
    }
}

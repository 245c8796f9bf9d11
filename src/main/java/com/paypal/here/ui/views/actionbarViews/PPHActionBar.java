/*
 * Wraps a support-library ActionBar so a screen can drive one shared custom layout. Construction
 * switches the framework bar to custom-view display, inflates pph_actionbar_layout and installs it
 * as the custom view. Every later setter finds its child view by id through the action bar's
 * current custom view: the title, the left and right buttons, and the left and right images.
 * Anything beyond construction therefore needs a non-null action bar. Each setter acts on the live
 * view, so the last call on a given view wins, and the back arrow and the left image share one
 * ImageView.
 */
package com.paypal.here.ui.views.actionbarViews;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.commons.ui.components.AutoResizeButton;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;

/**
 * PPHActionBar provides a lightweight api to represent the actionbar back to your specific view controller.
 */
public class PPHActionBar {
    /**
     * Framework bar, which may be null at construction; every public setter below dereferences it
     * without a check.
     */
    private ActionBar _actionBar;
    /**
     * Inflated root layout, kept so getLayout can return it even when there was no action bar to
     * attach it to.
     */
    private View _layout;
    private Context _context;
    /**
     * Optional; when still null at setLayout time it is replaced by LayoutInflater.from(_context)
     * and kept.
     */
    private LayoutInflater _inflater;

    public View getLayout() {
        return _layout;
    }
    public PPHActionBar (Context context, ActionBar actionBar) {
        _actionBar = actionBar;
        _context = context;
        configureActionBar();
        setLayout();
    }

    public PPHActionBar (Context context, ActionBar actionBar, LayoutInflater inflater) {
        _actionBar = actionBar;
        _context = context;
        // Stored before setLayout runs so that the supplied inflater, not a fresh one, inflates
        // the layout.
        _inflater = inflater;
        configureActionBar();
        setLayout();
    }

    /**
     * Configures the framework action bar's display options to show a custom view.
     */
    private void configureActionBar() {
        if (_actionBar != null) {
            _actionBar.setIcon(_context.getResources().getDrawable(R.drawable.blue1x1));
            _actionBar.setHomeButtonEnabled(false);
            _actionBar.setDisplayShowTitleEnabled(false);
            _actionBar.setDisplayShowHomeEnabled(false);
            _actionBar.setDisplayShowCustomEnabled(true);
            _actionBar.setDisplayHomeAsUpEnabled(false);
            // setDisplayOptions replaces the whole option set, so after this call home display is
            // on again despite the setDisplayShowHomeEnabled(false) above, and it shows the icon
            // set first.
            _actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        }
    }

    /**
     * Sets the action bar XML layout
     */
    private void setLayout() {
        // The custom view wraps its content horizontally, fills the bar's height and is centered.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        if (_inflater == null) {
            _inflater = LayoutInflater.from(_context);
        }
        // Inflated with no parent, so the layout params used are the ones passed to setCustomView
        // below.
        _layout = _inflater.inflate(R.layout.pph_actionbar_layout, null);

        // without a framework action bar there is nothing to attach the layout to
        if (_actionBar != null) {
            _actionBar.setCustomView(_layout, params);
        }
    }

    /**
     * Wires up the back button and its subfunction on the specified activity.
     */
    public void connectBackButton() {
        ImageView backButton;
        // Reuses the left image view as the back arrow, replacing any drawable or listener set
        // there by setLeftImageResource or wireLeftImage, and vice versa when those run later.
        backButton = (ImageView) _actionBar.getCustomView().findViewById(R.id.ab_left_image);
        backButton.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_navbar_back));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            // Requires _context to be a PPHActivity; any other context throws ClassCastException
            // when the arrow is tapped, not when it is wired.
            @Override
            public void onClick(View v) {
                ((PPHActivity)_context).onBackPressed();
            }
        });
    }

    /**
     * Pads the title to make room for a drop down menu
     */
    public void configureForMenu() {
        TextView title = (TextView) _actionBar.getCustomView().findViewById(R.id.ab_title);
        // setPadding takes pixels: 110 on the left, and it resets top, right and bottom to 0,
        // dropping any padding the layout gave.
        title.setPadding(110,0,0,0);
    }

    public void updateTitle(String actionBarTitle) {
        TextView title = (TextView) _actionBar.getCustomView().findViewById(R.id.ab_title);
        // Shown upper-cased in the default locale, e.g. "Settings" becomes "SETTINGS"; a null
        // title throws NullPointerException here.
        title.setText(actionBarTitle.toUpperCase());
    }

    public void setRightButtonTitle(String title) {
        AutoResizeButton rightButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_right_button);
        rightButton.setText(title);
    }

    public void setRightButtonImage(int drawable) {
        AutoResizeButton rightButton = (AutoResizeButton)_actionBar.getCustomView().findViewById(R.id.ab_right_button);
        // Places the drawable to the left of the button text at its intrinsic size and clears any
        // top, right and bottom drawables.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(drawable), null, null, null);
    }

    public void wireRightButton(View.OnClickListener rightButtonListener) {
        // A null listener is ignored, so any earlier listener stays; wireLeftButton instead passes
        // null through.
        if (rightButtonListener != null) {
            AutoResizeButton rightButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_right_button);
            rightButton.setOnClickListener(rightButtonListener);
        }
    }

    public void toggleRightButton(boolean enabled) {
        AutoResizeButton rightButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_right_button);
        // A disabled button keeps its visibility but stops responding to clicks;
        // rightButtonEnabled reads this state back from the view.
        rightButton.setEnabled(enabled);
    }

    public boolean rightButtonEnabled() {
        AutoResizeButton rightButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_right_button);
        return rightButton.isEnabled();
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE also removes the button's space from the layout.
     */
    public void setRightButtonVisibility(int visibility) {
        AutoResizeButton rightButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_right_button);
        rightButton.setVisibility(visibility);
    }

    public void setRightImageVisibility(int visibility) {
        ImageView rightImage = (ImageView) _actionBar.getCustomView().findViewById(R.id.ab_right_image);
        rightImage.setVisibility(visibility);
    }

    public void setRightImageResource(int resourcePath) {
        ImageView rightImage = (ImageView) _actionBar.getCustomView().findViewById(R.id.ab_right_image);
        rightImage.setImageResource(resourcePath);
    }

    public void wireRightImage(View.OnClickListener onClick) {
        ImageView rightImage = (ImageView) _actionBar.getCustomView().findViewById(R.id.ab_right_image);
        rightImage.setOnClickListener(onClick);
    }

    public void setLeftButtonTitle(String title) {
        AutoResizeButton leftButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_left_button);
        leftButton.setText(title);
    }

    /**
     * Unlike wireRightButton, a null listener reaches the view and replaces any earlier one.
     */
    public void wireLeftButton(View.OnClickListener leftButtonListener) {
        AutoResizeButton leftButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_left_button);
        leftButton.setOnClickListener(leftButtonListener);
    }

    public void toggleLeftButton(boolean enabled) {
        AutoResizeButton leftButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_left_button);
        leftButton.setEnabled(enabled);
    }

    public boolean leftButtonEnabled() {
        AutoResizeButton leftButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_left_button);
        return leftButton.isEnabled();
    }

    public void setLeftButtonVisibility(int visibility) {
        AutoResizeButton leftButton = (AutoResizeButton) _actionBar.getCustomView().findViewById(R.id.ab_left_button);
        leftButton.setVisibility(visibility);
    }

    public void setLeftImageResource(int resourcePath) {
        ImageView leftImage = (ImageView) _actionBar.getCustomView().findViewById(R.id.ab_left_image);
        leftImage.setImageResource(resourcePath);
    }

    public void wireLeftImage(View.OnClickListener onClick) {
        ImageView leftImage = (ImageView) _actionBar.getCustomView().findViewById(R.id.ab_left_image);
        leftImage.setOnClickListener(onClick);
    }

    /**
     * Showing the left image does not set a drawable; call setLeftImageResource or
     * connectBackButton for that.
     */
    public void setLeftImageVisibility(int visibility) {
        ImageView leftImage = (ImageView) _actionBar.getCustomView().findViewById(R.id.ab_left_image);
        leftImage.setVisibility(visibility);
    }
}

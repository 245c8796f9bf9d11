/*
 * Builds and drives a custom action bar view for the charge screen in one of two layouts: one with
 * a charge button inside a view flipper, and one with a business name and a card-reader status
 * icon. A factory method inflates the layout, caches its child views and installs the view as the
 * action bar's custom view. The instance then reacts to navigation-menu and check-in drawer events
 * by toggling visibility and accessibility descriptions. The mode set by the factory decides which
 * middle-section view is shown or hidden; fields found only in the other layout stay null. The
 * check-in pin shows either a plain icon or an active badge with a customer count, and the badge
 * bounce must be built with setUpActivePinBounceAnimation before any positive count is passed in.
 */
package com.paypal.here.activities.charge.actionbar;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.paypal.here.R;

public class ChargeActionBar {

    /**
     * Alpha endpoints for the badge fade animations: 0 is fully transparent and 1 is fully opaque.
     */
    public static final int ALPHA_TRANSLUCENT = 0;
    public static final int ALPHA_FULLY_VISIBLE = 1;

    /**
     * Counts above this show as a single asterisk, so the badge never needs three digits; for
     * example 99 shows "99" and 100 shows "*".
     */
    private static final int MAX_CUSTOMER_LIST_SIZE = 99;
    /**
     * Pixels the badge rises during its bounce.
     */
    private static final int BOUNCE_OFFSET = 25;

    /**
     * Records which factory built the instance. It picks the flipper or the business name as the
     * middle section and gates the charge enable and disable methods.
     */
    enum Mode {
        WithChargeButton,
        WithoutCharge
    }

    private View _view;
    private Context _context;
    private Button _chargeMenuButton;
    private ImageView _checkinMan;
    private ImageView _checkinPinNormal;
    private ImageView _cardReaderStatus;
    private TextView _checkinPinActiveAndNumber;
    private ViewFlipper _viewFlipper;
    private TextView _businessName;
    private ImageView _navMenuButton;
    private Mode _mode;
    private AnimatorSet _activePinBounceAnimation;
    private int _shortAnimTime;

    /**
     * Private so instances come only from the two factories, which fill in the views and the mode.
     */
    private ChargeActionBar(Context context) {
        this._context = context;
    }

    public static ChargeActionBar createActionBarWithChargeButton(Context context, LayoutInflater inflater,
                                                                  ActionBar actionBar) {

        ChargeActionBar chargeActionBar = new ChargeActionBar(context);

        // Inflated with no parent; the action bar becomes its parent through setCustomView below.
        chargeActionBar._view = inflater.inflate(R.layout.charge_actionbar_menu, null);
        chargeActionBar._chargeMenuButton = (Button) chargeActionBar._view.findViewById(R.id.charge_btn);
        chargeActionBar._navMenuButton = (ImageView) chargeActionBar._view.findViewById(R.id.settings_ab_button);
        chargeActionBar._checkinMan = (ImageView) chargeActionBar._view.findViewById(R.id.checkin_man);
        chargeActionBar._checkinPinNormal = (ImageView) chargeActionBar._view.findViewById(R.id.checkin_pin_normal);
        chargeActionBar._checkinPinActiveAndNumber = (TextView) chargeActionBar._view
                .findViewById(R.id.checkin_pin_active_customer_list_size);
        chargeActionBar._viewFlipper = (ViewFlipper) chargeActionBar._view.findViewById(R.id.flipper);
        // On each showNext the outgoing child slides up and out and the incoming one slides up and
        // in.
        chargeActionBar._viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
        chargeActionBar._viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out));
        chargeActionBar._mode = Mode.WithChargeButton;

        // Platform short animation duration, reused for every step of the badge bounce.
        chargeActionBar._shortAnimTime = context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        // Wraps the content horizontally, fills the bar's height and centers the view.
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Hides the standard title and home icon so only the custom view shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(chargeActionBar.getActionBarView(), layout);

        return chargeActionBar;
    }

    public static ChargeActionBar createActionBarWithoutChargeButton(Context context,
                                                                     LayoutInflater inflater,
                                                                     ActionBar actionBar) {

        ChargeActionBar chargeActionBar = new ChargeActionBar(context);

        // Multi-pane layout: it has no charge button or flipper, so _chargeMenuButton and
        // _viewFlipper stay null in this mode.
        chargeActionBar._view = inflater.inflate(R.layout.multipane_charge_actionbar_menu, null);
        chargeActionBar._businessName = (TextView) chargeActionBar._view.findViewById(R.id.charge_business_name);
        chargeActionBar._navMenuButton = (ImageView) chargeActionBar._view.findViewById(R.id.settings_ab_button);
        chargeActionBar._cardReaderStatus = (ImageView) chargeActionBar._view.findViewById(R.id.reader_status);
        chargeActionBar._checkinMan = (ImageView) chargeActionBar._view.findViewById(R.id.checkin_man);
        chargeActionBar._checkinPinNormal = (ImageView) chargeActionBar._view.findViewById(R.id.checkin_pin_normal);
        chargeActionBar._checkinPinActiveAndNumber = (TextView) chargeActionBar._view
                .findViewById(R.id.checkin_pin_active_customer_list_size);
        chargeActionBar._mode = Mode.WithoutCharge;

        chargeActionBar._shortAnimTime = context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(chargeActionBar.getActionBarView(), layout);

        return chargeActionBar;
    }

    public View getActionBarView() {
        return _view;
    }

    /**
     * Positive counts show the badge, replay the bounce and set the text; zero only clears the
     * text and leaves visibility alone; negative counts change nothing. For example, 5 gives a
     * visible, bouncing "5" and 150 gives "*". The animator set is created by
     * setUpActivePinBounceAnimation, so that must run first.
     */
    public void updateCustomerListSizeView(int customerListSize) {
        if (customerListSize > 0) {
            _checkinPinActiveAndNumber.setVisibility(View.VISIBLE);
            _activePinBounceAnimation.start();
            if (customerListSize > MAX_CUSTOMER_LIST_SIZE) {
                _checkinPinActiveAndNumber.setText("*");
            } else {
                _checkinPinActiveAndNumber.setText(Integer.toString(customerListSize));
            }
        } else if (customerListSize == 0){
            _checkinPinActiveAndNumber.setText("");
        }
    }

    /**
     * Restores what onNavMenuOpen hid. The count picks which pin is visible, and a negative count
     * leaves both pins as they were.
     */
    public void onNavMenuClosed(int customerListSize) {
        updatedActionBarMiddleSection(View.VISIBLE);
        _checkinMan.setVisibility(View.VISIBLE);

        if (customerListSize > 0) {
            _checkinPinNormal.setVisibility(View.INVISIBLE);
            _checkinPinActiveAndNumber.setVisibility(View.VISIBLE);
        } else if (customerListSize == 0){
            _checkinPinNormal.setVisibility(View.VISIBLE);
            _checkinPinActiveAndNumber.setVisibility(View.INVISIBLE);
        }
        _navMenuButton.setContentDescription(_context.getString(R.string.navigation_menu));
    }

    /**
     * The middle section is the flipper in WithChargeButton mode and the business name otherwise,
     * so each mode touches only a view its own layout provides.
     */
    private void updatedActionBarMiddleSection(int visibility) {
        if (_mode.equals(Mode.WithChargeButton)) {
            _viewFlipper.setVisibility(visibility);
        } else {
            _businessName.setVisibility(visibility);
        }
    }

    /**
     * Hides everything except the nav button and switches its spoken description to the open
     * state.
     */
    public void onNavMenuOpen() {
        updatedActionBarMiddleSection(View.INVISIBLE);
        _checkinMan.setVisibility(View.INVISIBLE);
        _checkinPinNormal.setVisibility(View.INVISIBLE);
        _checkinPinActiveAndNumber.setVisibility(View.INVISIBLE);
        _navMenuButton.setContentDescription(_context.getString(R.string.navigation_menu_open));
    }

    /**
     * Unlike the nav menu, the check-in drawer hides the nav button and leaves the pins visible,
     * changing only their descriptions.
     */
    public void onCheckinDrawerOpen() {
        updatedActionBarMiddleSection(View.INVISIBLE);
        _navMenuButton.setVisibility(View.INVISIBLE);
        _checkinPinNormal.setContentDescription(_context.getString(R.string.checkin_menu_open));
        _checkinPinActiveAndNumber.setContentDescription(_context.getString(R.string.checkin_menu_open));
    }

    public void onCheckinDrawerClosed() {
        updatedActionBarMiddleSection(View.VISIBLE);
        _navMenuButton.setVisibility(View.VISIBLE);
        _checkinPinNormal.setContentDescription(_context.getString(R.string.checkin_menu));
        _checkinPinActiveAndNumber.setContentDescription(_context.getString(R.string.checkin_menu));
    }

    /**
     * Meant for WithChargeButton mode; the button is null in the other layout.
     */
    public void setChargeButtonText(String text) {
        _chargeMenuButton.setText(text);
    }


    /**
     * Calls showNext only when the charge button isn't current, so a call while it already shows
     * changes nothing. The call has no effect in WithoutCharge mode, which has no flipper.
     */
    public void enableCharge() {
        if (this._mode.equals(Mode.WithChargeButton) &&
                !_viewFlipper.getCurrentView().equals(_chargeMenuButton)) {
            _viewFlipper.showNext();
        }
    }

    /**
     * Mirror of enableCharge: it flips away only while the charge button is current.
     */
    public void disableCharge() {
        if (this._mode.equals(Mode.WithChargeButton) &&
                _viewFlipper.getCurrentView().equals(_chargeMenuButton)) {
            _viewFlipper.showNext();
        }
    }


    /**
     * Swaps the plain pin for the count badge without changing its text or playing the bounce.
     */
    public void toggleActiveCheckinPinOn() {
        _checkinPinNormal.setVisibility(View.INVISIBLE);
        _checkinPinActiveAndNumber.setVisibility(View.VISIBLE);
    }

    public void toggleActiveCheckinPinOff() {
        _checkinPinActiveAndNumber.setVisibility(View.INVISIBLE);
        _checkinPinNormal.setVisibility(View.VISIBLE);
    }

    public void setCheckinCustomerNum(String num) {
        _checkinPinActiveAndNumber.setText(num);
    }

    /**
     * Builds the bounce but does not start it. The badge rises from 1 to -25 while fading out,
     * then drops from -24 back to 1 while fading in. Each half lasts the short animation time, so
     * one bounce takes twice that. Calling this again replaces the stored set.
     */
    public void setUpActivePinBounceAnimation() {
        AnimatorSet upAndFadeAnimation = new AnimatorSet();
        AnimatorSet downAndInAnimation = new AnimatorSet();
        _activePinBounceAnimation = new AnimatorSet();

        ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(
                _checkinPinActiveAndNumber,
                "translationY",
                1, -BOUNCE_OFFSET);
        moveUpAnim.setDuration(_shortAnimTime);

        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(
                _checkinPinActiveAndNumber,
                "alpha",
                ALPHA_FULLY_VISIBLE, ALPHA_TRANSLUCENT);

        fadeOutAnim.setDuration(_shortAnimTime);
        ObjectAnimator moveDownAnim = ObjectAnimator.ofFloat(
                _checkinPinActiveAndNumber,
                "translationY",
                -(BOUNCE_OFFSET - 1),
                1);

        moveDownAnim.setDuration(_shortAnimTime);
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(
                _checkinPinActiveAndNumber,
                "alpha",
                ALPHA_TRANSLUCENT, ALPHA_FULLY_VISIBLE);

        fadeInAnim.setDuration(_shortAnimTime);

        // play(...).with(...) runs the move and the fade of each half together.
        upAndFadeAnimation.play(moveUpAnim).with(fadeOutAnim);
        downAndInAnimation.play(moveDownAnim).with(fadeInAnim);

        // before(...) makes the drop start only after the rise ends.
        _activePinBounceAnimation.play(upAndFadeAnimation).before(downAndInAnimation);
    }

    /**
     * Only the WithoutCharge layout has a reader status view.
     */
    public void updateCardReaderStatus(int drawableId) {
        _cardReaderStatus.setImageDrawable(_context.getResources().getDrawable(drawableId));
    }

}

/*
 * Drives the single-pane charge screen: it shows the cart total and item count, slides an
 * order-entry panel over the item list, and swaps the total header for a search bar. Two flags
 * track the panel. _orderEntryVisible is its open state, and _orderEntryViewHidden marks a panel
 * slid away by hideOrderEntry while still counted as open. Each open or close animation ends in
 * onOrderEntryOpen or onOrderEntryClosed, which lock or unlock the item list and notify listeners.
 * Total and action-bar movement uses translationY animators. Every card reader status callback
 * ends in one image update.
 */
package com.paypal.here.activities.charge;

import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.ui.components.ImageView;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.activities.charge.actionbar.ChargeActionBar;
import com.paypal.here.activities.charge.orderentry.OrderEntry;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;
import com.paypal.here.ui.views.CartListView;
import com.paypal.here.util.DeviceUtils;

import java.math.BigDecimal;

public class ChargeView extends AbstractChargeView implements CartListView.OnRowAdditionAnimationListener {

    /**
     * Property name handed to ObjectAnimator for the total layout and the ghost action bar, so
     * both move along the vertical axis together.
     */
    private static final String ANIMATIOR_PROPERTY_NAME = "translationY";

    /**
     * Held with its concrete type for getCurrentFocus and getResources, which the base-class
     * reference is not used for here.
     */
    private final ActionBarActivity _parentActivity;

    @ViewWithId(R.id.search_padding)
    private TextView _search_padding;

    @ViewWithId(R.id.total_message)
    public TextView _totalMessage;

    @ViewWithId(R.id.card_reader_status)
    private ImageView _cardReaderStatus;

    @ViewWithId(R.id.actionbar_ghost)
    private FrameLayout _actionbarGhostLayout;

    /**
     * Set by hideOrderEntry without changing _orderEntryVisible. Cleared by showOrderEntry, which
     * makes the panel visible again, and by dismissOrderEntry.
     */
    private boolean _orderEntryViewHidden;

    /**
     * Logical open state returned by isOrderEntryOpened. The end listener in animateOrderEntry
     * reads it to choose the open or close callback.
     */
    private boolean _orderEntryVisible;

    public ChargeView(ActionBarActivity parent, OrderEntry.View entryView, PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher) {
        super(parent, entryView, invoiceEventDispatcher);
        _parentActivity = parent;
    }

    @Override
    protected void initLayout() {
        // Created before super.initLayout() runs, so _chargeActionBar is already assigned during
        // base layout setup.
        this._chargeActionBar = ChargeActionBar.createActionBarWithChargeButton(_parent, _inflater, _actionBar);
        super.initLayout();
        // A hardware layer lets the panel's translation and slide animations draw from a cached
        // layer instead of redrawing its children each frame.
        ViewCompat.setLayerType(_orderEntryView, ViewCompat.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public Charge.View.Mode getMode() {
        return Charge.View.Mode.SinglePane;
    }

    @Override
    public void enableCharge() {
        _chargeActionBar.enableCharge();
    }

    @Override
    public void disableCharge() {
        _chargeActionBar.disableCharge();
    }


    @Override
    public void updateTotalAmount() {
        // Posted to the view's queue, so the model is read and the texts are set on the UI thread
        // when the runnable runs, not at call time.
        getView().post(new Runnable() {
            @Override
            public void run() {
                // The BigDecimal total becomes a double here; setTotalAmountText handles its sign.
                double amount = ((ChargeModel) _model).totalAmountForShoppingCart.value().doubleValue();
                setTotalAmountText(amount);
                updateTotalQuantity();
            }
        });
    }

    @Override
    public void hideOrderEntry(boolean animate) {
        // A repeat call while already hidden does nothing, so the slide-down animation cannot be
        // restarted.
        if (!this._orderEntryViewHidden) {
            this._orderEntryViewHidden = true;
            Animation anim = AnimationUtils.loadAnimation(this._parent, R.anim.slide_down);
            anim.setInterpolator(new LinearInterpolator());

            // The animation is attached before the view is set GONE so the slide_down plays as the
            // panel disappears.
            this._orderEntryView.setAnimation(anim);
            this._orderEntryView.setVisibility(View.GONE);

            anim.start();
        }
    }

    @Override
    public void dismissOrderEntry() {
        // Only a logically open panel is closed. If it was hidden, the flag is cleared and the
        // keyboard dismissed first. toggleOrderEntry then animates it shut and its end listener
        // runs onOrderEntryClosed.
        if (isOrderEntryOpened()) {
            if (_orderEntryViewHidden) {
                _orderEntryViewHidden = false;
                DeviceUtils.hideKeyboardFor(getView(), getContext());
            }
            toggleOrderEntry();
        }
    }

    private void closeOrderEntry() {
        this._orderEntryView.setVisibility(View.GONE);
    }

    @Override
    public void showOrderEntry() {
        // Scrolls the item list back to its first row before the panel appears.
        _itemList.setSelection(0);

        // A hidden panel is just made visible again, and _orderEntryVisible stays true. A closed
        // panel is animated open. A panel already open and visible is left as it is.
        if (_orderEntryViewHidden) {
            _orderEntryViewHidden = false;
            this._orderEntryView.post(new Runnable() {
                @Override
                public void run() {
                    ChargeView.this._orderEntryView.setVisibility(View.VISIBLE);
                }
            });
        } else if (!isOrderEntryOpened()) {
            this._orderEntryView.post(new Runnable() {
                public void run() {
                    toggleOrderEntry();
                }
            });
        }
    }

    @Override
    public void updateWithCheckedInCustomer() {
        // The button reads the Charge string, then the checked-in customer's first word in upper
        // case. With no active customer it is the Charge string alone.
        StringBuilder buttonText = new StringBuilder();
        buttonText.append(this._parent.getString(R.string.Charge));
        if (((ChargeModel) _model).activeCustomer.value() != null) {
            buttonText.append(" ");
            buttonText.append(parseFirstName(((ChargeModel) _model).activeCustomer.value().getClientsName().toUpperCase()));
        }
        _chargeActionBar.setChargeButtonText(buttonText.toString());
    }

    @Override
    public void hideTotalAmount() {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorActionBar = animateActionBarHide();
        // Slides from 0 up to minus its own height; a height of 120 px ends at -120. The height is
        // read now, so a layout not yet measured moves by 0.
        ObjectAnimator hideTotal = ObjectAnimator.ofFloat(_totalLayout, ANIMATIOR_PROPERTY_NAME, 0, -_totalLayout.getHeight());
        hideTotal.setInterpolator(new LinearInterpolator());
        hideTotal.setDuration(250);
        hideTotal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                _actionBar.hide();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                _entryView.showSearchBar();
            }
        });
        // These views are hidden before the set starts. The action bar is hidden at animation
        // start and the search bar shown at the end.
        _totalLayout.setVisibility(View.GONE);
        _txtTotalAmount.setVisibility(View.GONE);
        _totalMessage.setVisibility(View.GONE);
        _actionbarGhostLayout.setVisibility(View.GONE);
        _search_padding.setVisibility(View.VISIBLE);
        animatorSet.playTogether(hideTotal, objectAnimatorActionBar);
        animatorSet.start();
    }

    @Override
    public void showTotalAmount() {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator showAandT = animateActionbarShow();
        // Reverse of the hide motion. Duration and interpolator are set on the set, so they apply
        // to both child animators.
        ObjectAnimator moveDownTotalLayout = ObjectAnimator.ofFloat(_totalLayout, ANIMATIOR_PROPERTY_NAME, -_totalLayout.getHeight(), 0);
        animatorSet.setDuration(250);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                animateActionbarShow();
                // The total views are made visible at the start so they slide down into place. The
                // search bar is only hidden once the motion ends.
                _totalLayout.setVisibility(View.VISIBLE);
                _txtTotalAmount.setVisibility(View.VISIBLE);
                _totalMessage.setVisibility(View.VISIBLE);
                _actionbarGhostLayout.setVisibility(View.VISIBLE);
                _search_padding.setVisibility(View.GONE);
                _actionBar.show();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                _entryView.hideSearchBar();
            }
        });
        animatorSet.playTogether(moveDownTotalLayout, showAandT);
        animatorSet.start();
    }

    @Override
    public void initNewOrder() {
        // Opens the panel at once, without animation, with the header-size text colour, and marks
        // it open.
        this.initOrder();
        onOrderEntryOpen();
        this._orderEntryVisible = true;
    }

    @Override
    public void initFailedOrder() {
        // Runs the full close callback and marks the panel closed, again without animation.
        onOrderEntryClosed();
        this._orderEntryVisible = false;
    }

    private void initOrder() {
        this._orderEntryView.setVisibility(View.VISIBLE);
        this._txtTotalAmount.setTextColor(this._lightBlueColor);
        this._txtTotalAmount.setTextSize(this._textHeader);
    }

    @Override
    public boolean isOrderEntryOpened() {
        return _orderEntryVisible;
    }

    @Override
    public void onNavMenuClosed() {
        // The checked-in customer count goes to the action bar's menu-closed handler.
        int menuSize = ((ChargeModel) _model).checkedInCustomerListSize.value();
        this._chargeActionBar.onNavMenuClosed(menuSize);
        View view = _parentActivity.getCurrentFocus();
        // If the product-name field still has focus when the menu closes, the panel is slid away
        // and the keyboard reopened on the layout.
        if (view != null && R.id.editable_product_name == view.getId()) {
            hideOrderEntry(false);
            DeviceUtils.showKeyboardFor(_layoutDelegate, _parent);
        }
    }

    @Override
    public void onCheckinDrawerClosed() {
        super.onCheckinDrawerClosed();
        // If the product name field has focus, hide order entry and reopen the keyboard.
        View view = _parentActivity.getCurrentFocus();
        if (view != null && R.id.editable_product_name == view.getId()) {
            hideOrderEntry(false);
            DeviceUtils.showKeyboardFor(_layoutDelegate, _parent);
        }
    }

    @Override
    public void onOrderEntryOpen() {
        // The list is disabled and cannot scroll while the panel covers it.
        this._itemList.setEnabled(false);
        this._itemList.setDisableScroll(true);
        this.notifyOrderEntryOpened();
    }

    @Override
    public void onOrderEntryClosed() {
        this._itemList.setEnabled(true);
        this._itemList.setDisableScroll(false);
        // Drops any animation left by hideOrderEntry before the panel is set GONE.
        this._orderEntryView.clearAnimation();
        clearFocusFromEditableName();
        closeOrderEntry();
        // If closing happens while the search bar shows, the total header is brought back with its
        // own animation.
        if (_entryView.isSearchBarShown()) {
            _entryView.hideSearchBar();
            showTotalAmount();
        }
        _entryView.reset();
        this.notifyOrderEntryClosed();
    }

    private void clearFocusFromEditableName() {
        View view = _parentActivity.getCurrentFocus();
        if (view != null && R.id.editable_product_name == view.getId()) {
            view.clearFocus();
        }
    }

    @Override
    public void onOrderEntryScroll(float position) {}

    @Override
    public void onRowAdditionAnimationStart() {}

    @Override
    public void onRowAdditionAnimationEnd() {}

    private void updateTotalQuantity() {
        // A null invoice counts as zero items.
        PPHInvoice invoice = ((ChargeModel) _model).invoice.value();
        BigDecimal totalCartCount = BigDecimal.ZERO;
        if (invoice != null) {
            totalCartCount = invoice.getTotalOfAllQuantitiesInCart();
        }
        // The tax flag picks which plural resource is used.
        final int qtyStringId = ((ChargeModel) _model).taxEnabled.value() ? R.plurals.charge_total_msg_with_tax : R.plurals.charge_total_msg;
        // The plural form uses the truncated int while the text shows the exact count. For 2.5
        // items, the form for 2 is chosen and "2.5" is printed.
        String message = _parentActivity.getResources().getQuantityString(qtyStringId, totalCartCount.intValue(), Money.formatStripTrailingZeros(totalCartCount));
        _totalMessage.setText(message);
    }

    private void setTotalAmountText(final double total) {
        // The sign is added separately and the absolute value is formatted in the country's
        // locale. -12.5 becomes "-" plus the formatted 12.5.
        String prepend = total < 0 ? "-" : "";
        Double absTotal = Math.abs(total);
        _txtTotalAmount.setText(prepend + Money.toFormattedCurrency(absTotal, ((ChargeModel) _model).country.value().getLocale()));
    }

    private String parseFirstName(final String fullName) {
        // Keeps the text before the first space. A name with no space is returned whole, and a
        // leading space gives an empty string.
        int spaceIdx = fullName.indexOf(' ');
        if (spaceIdx >= 0) {
            return fullName.substring(0, spaceIdx);
        } else {
            return fullName;
        }
    }

    private ObjectAnimator animateActionBarHide() {
        // Moves the ghost action bar from 0 up by its current height. animateActionbarShow is the
        // reverse.
        return ObjectAnimator.ofFloat(_actionbarGhostLayout, ANIMATIOR_PROPERTY_NAME, 0, -_actionbarGhostLayout.getHeight());
    }

    private ObjectAnimator animateActionbarShow() {
        return ObjectAnimator.ofFloat(_actionbarGhostLayout, ANIMATIOR_PROPERTY_NAME, -_actionbarGhostLayout.getHeight(), 0);
    }


    // Order animation functions

    public static final String SCALE_X_PROP = "scaleX";
    public static final String SCALE_Y_PROP = "scaleY";

    public void toggleOrderEntry() {
        // The flag flips before the animation starts, so the end listener sees the new state. With
        // a panel height of 800, opening moves y from 800 to 0 and closing from 0 to 800.
        this._orderEntryVisible = !_orderEntryVisible;

        AnimatorSet animatorSet = new AnimatorSet();
        if (_orderEntryVisible) {
            setupOrderEntryAnimateOpen(ObjectAnimator.ofFloat(this._orderEntryView, "y",
                    this._orderEntryView.getHeight(), 0), animatorSet);
        } else {
            setupOrderEntryAnimateClose(ObjectAnimator.ofFloat(this._orderEntryView, "y",
                    0, this._orderEntryView.getHeight()), animatorSet);
        }
        animateOrderEntry(animatorSet);
    }

    private void animateOrderEntry(AnimatorSet animatorSet) {
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Picks the callback from the flag as it stands when the animation ends, not when
                // it started.
                if (_orderEntryVisible) {
                    onOrderEntryOpen();
                } else {
                    onOrderEntryClosed();
                }
            }
        });

        // setFrameDelay is static in this animation library, so the 12 ms frame delay applies to
        // all of its animators in the process, not just this set.
        ObjectAnimator.setFrameDelay(12);
        // The duration set on the AnimatorSet overrides its children's, so the text and slide
        // animations both run 300 ms.
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());

        // The total text is shown whether the panel is opening or closing.
        _txtTotalAmount.setVisibility(View.VISIBLE);

        _itemList.setAnimating(true);
        animatorSet.start();
    }

    private void setupOrderEntryAnimateOpen(Animator animator, AnimatorSet animatorSet) {
        // The panel is made visible before the set starts so its slide in is seen.
        this._orderEntryView.setVisibility(View.VISIBLE);
        this._txtTotalAmount.setTextColor(this._lightBlueColor);

        // The total text shrinks from the extra-large size to the header size as the panel rises.
        final ValueAnimator textAnimator =
                ValueAnimator.ofFloat(_textXLarge, _textHeader);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                // Each size change is posted to the next animation frame of the panel view instead
                // of being applied inside the update callback.
                ViewCompat.postOnAnimation(_orderEntryView, new Runnable() {
                    @Override
                    public void run() {
                        _txtTotalAmount.setTextSize(value);
                    }
                });
            }
        });
        animatorSet.playTogether(textAnimator, animator);
    }

    private void setupOrderEntryAnimateClose(Animator animator, AnimatorSet animatorSet) {
        // Closing turns the total dark blue, and the text grows back from header to extra-large
        // size.
        this._txtTotalAmount.setTextColor(this._darkBlueColor);

        final ValueAnimator textAnimator =
                ValueAnimator.ofFloat(_textHeader, _textXLarge);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                ViewCompat.postOnAnimation(_orderEntryView, new Runnable() {
                    @Override
                    public void run() {
                        _txtTotalAmount.setTextSize(value);
                    }
                });
            }
        });
        animatorSet.playTogether(textAnimator, animator);
    }

    @Override
    public void animateOrderEntryOpen() {
        // Plays the opening animation without flipping _orderEntryVisible, so the end listener
        // runs onOrderEntryOpen only if the flag is already true.
        AnimatorSet animatorSet = new AnimatorSet();

        setupOrderEntryAnimateOpen(ObjectAnimator.ofFloat(this._orderEntryView, "y",
                this._orderEntryView.getHeight(), 0), animatorSet);
        animateOrderEntry(animatorSet);
    }

    // ************** Updating Status indicator for paymentDevice connection ************ //

    @Override
    public void clearCartStatusMessage() {
        // Removes the message's drawables and text, leaving an empty line.
        _totalMessage.setCompoundDrawables(null, null, null, null);
        _totalMessage.setText("");
    }

    @Override
    public void updateAudioCardReaderStatusConnected(BasePaymentDeviceService.CardReaderStatus audioMode) {
        // All seven status callbacks show the status's small image in the same ImageView. They
        // differ only in the CardReaderStatus value passed in.
        updateCardReaderStatus(audioMode.getImgSmResID());
    }

    @Override
    public void updateAudioCardReaderStatusDisconnected(BasePaymentDeviceService.CardReaderStatus audioMode) {
        updateCardReaderStatus(audioMode.getImgSmResID());
    }

    @Override
    public void updateAudioCardReaderStatusUnsupported(BasePaymentDeviceService.CardReaderStatus audioMode) {
        updateCardReaderStatus(audioMode.getImgSmResID());
    }

    @Override
    public void updateEMVCardReaderStatusConnected(BasePaymentDeviceService.CardReaderStatus emvMode) {
        updateCardReaderStatus(emvMode.getImgSmResID());
    }

    @Override
    public void updateEMVCardReaderStatusDisconnected(BasePaymentDeviceService.CardReaderStatus emvMode) {
        updateCardReaderStatus(emvMode.getImgSmResID());
    }

    @Override
    public void updateEMVCardReaderStatusUpdateRequired(BasePaymentDeviceService.CardReaderStatus emvMode) {
        updateCardReaderStatus(emvMode.getImgSmResID());
    }

    @Override
    public void updateEMVCardReaderStatusToLowBattery(BasePaymentDeviceService.CardReaderStatus emvMode) {
        updateCardReaderStatus(emvMode.getImgSmResID());
    }

    private void updateCardReaderStatus(final int resID) {
        this._cardReaderStatus.setImageResource(resID);
    }
}

package com.paypal.here.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.validation.Assert;
import com.paypal.here.R;

/**
 * Header view with an animated notification bar on top of a header layout.
 * Using the AttributeSet on construction it initializes itself relative to the header
 * type it configures.
 *
 */
public class HeaderView extends LinearLayout {

    /**
     * Differentiates between the various header view implementations it supports
     */
    enum HeaderType {

        Logo(R.layout.titlebar_paypal),
        GrandTotal(R.layout.titlebar_w_grand_total),
        Title(R.layout.titlebar_w_text),
        OnboardingHeaderTitle(R.layout.onboarding_header_title_w_text);

        int _layoutID;

        HeaderType(int layout) {
            _layoutID = layout;
        }

        View getLayout(LayoutInflater layoutInflater) {
            return layoutInflater.inflate(_layoutID, null);
        }
    }

    private Context _context;

    private TextView _notification;

    HeaderType _headerType;

    /**
     * Constructor is called when inflating the view from XML.
     *
     * @param context
     * @param attrs
     */
    public HeaderView(Context context, AttributeSet attrs) {

        // Without attrs no header type is read, so _notification stays null and the notification
        // methods must not be called.
        super(context, attrs);
        _context = context;
        setOrientation(LinearLayout.VERTICAL);

        if (attrs != null) {
            TypedArray attributesArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView,
                            0, 0);

            // The attribute string must exactly match a HeaderType constant name; a missing or
            // unknown value makes valueOf throw and the view fails to construct.
            _headerType = HeaderType.valueOf(attributesArray.getString(0));
            initLayout(_headerType);

            // remember to recycle array
            attributesArray.recycle();
        }
    }

    /**
     * Created on the constructing thread, so the posted hide steps run on that thread's looper.
     */
    final Handler handler = new Handler();

    private void initLayout(HeaderView.HeaderType view) {

        LayoutInflater infalter = LayoutInflater.from(_context);
        // Inflated with a null parent, so layout params from the notification XML root are not
        // applied; the height is set in code instead.
        _notification = (TextView)(infalter.inflate(R.layout.titlebar_notifications, null));
        // Height is in pixels, not dp.
        _notification.setHeight(36);
        addView(_notification);
        addView(view.getLayout(infalter));
        // bringToFront moves the bar to the last child position, so it is drawn after the header
        // layout.
        _notification.bringToFront();
    }


    private void showNotification(String text, int backgroundColour) {
        handler.removeCallbacksAndMessages(null);
        _notification.setVisibility(View.VISIBLE);
        animateNotificationIn();
        _notification.setText(text);
        _notification.setBackgroundColor(getResources().getColor(backgroundColour));
        // -1 repeats the marquee indefinitely; marquee scrolling also needs the single-line
        // setting and focus below.
        _notification.setMarqueeRepeatLimit(-1);
        _notification.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        _notification.setSingleLine();

        _notification.requestFocus();
    }

    private void hideNotification() {
        animateNotificationOut();
    }


    Animation animateIn, animateOut;

    private void animateNotificationIn() {
        // Both animations are loaded together on first use by either method and then reused.
        if (animateIn == null || animateOut == null) {
            animateIn = AnimationUtils.loadAnimation(_context, R.anim.notification_show);
            animateOut = AnimationUtils.loadAnimation(_context, R.anim.notification_hide);
        }
        _notification.clearAnimation();
        _notification.startAnimation(animateIn);
    }

    private void animateNotificationOut() {
        if (animateIn == null || animateOut == null) {
            animateIn = AnimationUtils.loadAnimation(_context, R.anim.notification_show);
            animateOut = AnimationUtils.loadAnimation(_context, R.anim.notification_hide);
        }

        // Posted rather than run directly so the hide starts on the handler's thread after any
        // pending work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                _notification.clearAnimation();
                _notification.startAnimation(animateOut);
            }
        });


        // The 500 ms delay should cover the hide animation's duration; otherwise the bar
        // disappears before the animation ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _notification.setVisibility(View.GONE);
            }
        }, 500);
    }


    /**
     * Displays inline error in the given view
     *
     * @param error
     */
    public void showError(String error) {
        // A null message is rejected before anything is shown.
        Assert.Argument.isNotNull("message", error);
        showNotification(error, R.color.red);
    }

    /**
     * Hides a currently visible error
     */
    public void hide() {

        hideNotification();
    }

    /**
     * Use to set the currency symbol if the header is of type GrandTotal
     *
     * @param currencySymbol
     */
    public void setCurrencySymbol(String currencySymbol) {

        // Calls on other header types are silently ignored; the same holds for the other setters
        // below.
        if (_headerType == HeaderType.GrandTotal) {
            ((TextView)(this
                    .findViewById(R.id.currency_symbol)))
                    .setText(currencySymbol);
        }
    }

    /**
     * Use to set the grand total if the header is of type GrandTotal
     *
     * @param amount
     */
    public void setAmount(String amount) {

        if (_headerType == HeaderType.GrandTotal) {
            ((TextView)(this
                    .findViewById(R.id.amount_total)))
                    .setText(amount);
        }
    }

    /**
     * Use to set the text if the header is of type Title
     *
     * @param title
     */
    public void setTitle(String title) {

        if (_headerType == HeaderType.Title) {
            ((TextView)(this
                    .findViewById(R.id.title_text)))
                    .setText(title);
        }
    }

    /**
     * Use to set the text if the header is of type OnboardingHeaderTitle
     *
     * @param title
     */
    public void setOnboardingHeaderTitle(String title) {

        // Shares the title_text id with the Title layout; only the header type decides which
        // setter applies.
        if (_headerType == HeaderType.OnboardingHeaderTitle) {
            ((TextView)(this
                    .findViewById(R.id.title_text)))
                    .setText(title);
        }
    }

}

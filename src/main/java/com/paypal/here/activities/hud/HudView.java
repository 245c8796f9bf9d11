/*
 * Draws a stack of icon-and-text entries in a window overlay that takes neither focus nor touches.
 * enable() inflates the overlay and attaches it to the window manager. disable() detaches it and
 * clears the root, and isEnabled() reports whether a root exists. Every other method needs an
 * enabled root. Timed entries fade out after a fixed delay. Permanent entries carry a tag object,
 * so update() can change their icon and text and remove() can start the same timed fade. The
 * tagged methods post their work to the root view, so it runs on the UI thread in posting order.
 */
package com.paypal.here.activities.hud;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.here.R;
import com.paypal.here.util.PPHAnimationUtils;

public class HudView {

    /**
     * Delay, in milliseconds, before an entry starts fading out (six seconds).
     */
    public static final int REMOVE_VIEW_DELAY_MILLIS = 6000;
    /**
     * Gap between an entry's icon and its text, passed to setCompoundDrawablePadding.
     */
    public static final int DRAWABLE_PADDING = 4;
    /**
     * Root of the overlay. Null means the overlay is not attached.
     */
    private ViewGroup _hudView;
    private final Context _context;

    public HudView(Context context) {
        _context = context;
    }
    
    /**
     * Text-only entry with no icon. Like add(text, drawableId), it touches the views directly
     * instead of posting, and it is removed after the delay.
     */
    public void add(String text) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewContainer = inflater.inflate(R.layout.transient_notification, null);
        TextView notificationTextView = (TextView) viewContainer.findViewById(R.id.notification_message);
        notificationTextView.setText(text);

        doAddView(viewContainer);
    }

    private void doAddView(View viewContainer) {
        // Requires enable() to have been called first, since _hudView is null otherwise.
        final LinearLayout layout = (LinearLayout) _hudView.findViewById(R.id.hud_container);

        layout.addView(viewContainer);

        animateRemove(viewContainer, layout);
    }

    /**
     * Fade and removal are chained. After the delay the fade animation starts, and when it ends
     * the view is removed in a later post rather than inside the listener callback itself.
     */
    private void animateRemove(final View viewContainer, final LinearLayout layout) {
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(_context, R.anim.anim_fade_out);
        fadeOutAnimation.setAnimationListener(new PPHAnimationUtils.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        layout.removeView(viewContainer);
                    }
                });
            }
        });

        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewContainer.startAnimation(fadeOutAnimation);
            }
        }, REMOVE_VIEW_DELAY_MILLIS);
    }

    public void add(String text, int drawableId) {
        View hudView = createHudView(text, drawableId);

        doAddView(hudView);
    }

    /**
     * The entry stays until remove() is called with an equal identifier. The root is captured in
     * hudRoot, so the posted work still uses it even if disable() nulls _hudView in the meantime.
     */
    public void addPermanent(final String text, final int compoundDrawable, final Object identifier) {
        final ViewGroup hudRoot = _hudView;
        hudRoot.post(new Runnable() {

            @Override
            public void run() {
                View hudView = createHudView(text, compoundDrawable);
                hudView.setTag(identifier);
                LinearLayout layout = (LinearLayout) hudRoot.findViewById(R.id.hud_container);
                layout.addView(hudView);
            }
        });

    }

    public void update(final String updatedText, final int compoundDrawable,
            final Object identifier) {

        final ViewGroup hudRoot = _hudView;
        hudRoot.post(new Runnable() {

            @Override
            public void run() {
                LinearLayout layout = (LinearLayout) hudRoot.findViewById(R.id.hud_container);
                // findViewWithTag compares tags with equals. If nothing matches, for example
                // because enable() cleared the entries, the update is skipped.
                View viewContainer = layout.findViewWithTag(identifier);

                if (viewContainer != null) {
                    final Drawable compoundDrawableRef = _context.getResources().getDrawable(
                            compoundDrawable);

                    // Bounds must be set because setCompoundDrawables draws with the drawable's
                    // existing bounds rather than its intrinsic size.
                    compoundDrawableRef.setBounds(0, 0, compoundDrawableRef.getIntrinsicWidth(),
                            compoundDrawableRef.getIntrinsicHeight());

                    TextView notificationTextView = (TextView)viewContainer.findViewById(R.id.notification_message);
                    notificationTextView.setCompoundDrawables(compoundDrawableRef, null, null, null);
                    notificationTextView.setText(updatedText);
                }
            }
        });
    }

    public void remove(final Object identifier) {
        final ViewGroup hudRoot = _hudView;
        hudRoot.post(new Runnable() {

            @Override
            public void run() {
                LinearLayout layout = (LinearLayout) hudRoot.findViewById(R.id.hud_container);
                View viewContainer = layout.findViewWithTag(identifier);

                if (viewContainer != null) {
                    // Entries found here fade out after the same delay as timed ones.
                    animateRemove(viewContainer, layout);
                }
            }
        });

    }

    private View createHudView(String text, int drawableId) {
        View viewContainer;
        TextView notificationTextView;
        final Drawable compoundDrawable = _context.getResources().getDrawable(drawableId);
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root parameters only take effect once the view
        // is added to hud_container.
        viewContainer = inflater.inflate(R.layout.transient_notification, null);

        notificationTextView = (TextView) viewContainer.findViewById(R.id.notification_message);
        compoundDrawable.setBounds(0, 0, compoundDrawable.getIntrinsicWidth(),
                compoundDrawable.getIntrinsicHeight());

        notificationTextView.setCompoundDrawablePadding(DRAWABLE_PADDING);
        notificationTextView.setCompoundDrawables(compoundDrawable, null, null, null);
        notificationTextView.setText(text);
        return viewContainer;
    }

    /**
     * Does nothing when the overlay is already off, so repeated calls are harmless.
     */
    public void disable() {
        if (_hudView != null) {
            WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(_hudView);
            _hudView = null;
        }
    }

    public boolean isEnabled() {
        return _hudView != null;
    }

    @SuppressWarnings("deprecation")
    public void enable() {
        // TYPE_TOAST with the not-focusable and not-touchable flags keeps the overlay from taking
        // input from the app below. It covers the full screen with a translucent format.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,

                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        // On a repeat call the existing root is emptied and detached immediately, because adding a
        // view that is already attached to the window manager would throw.
        if (_hudView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _hudView = (ViewGroup) inflater.inflate(R.layout.hud_layout, null);
        } else {
            //Remove all views added in the past, just in case
            LinearLayout layout = (LinearLayout) _hudView.findViewById(R.id.hud_container);
            layout.removeAllViews();
            ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(_hudView);
        }

        WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(_hudView, layoutParams);
    }
}

/*
 * Draws a stack of notification rows, each an icon and a message, in a full-screen overlay window.
 * enable inflates the overlay and attaches it to the window manager, and disable detaches it. The
 * add methods and addPermanent append rows to the overlay's container, and update and remove find
 * a row by the tag it was given. Timed rows and removed rows fade out after a fixed delay and are
 * then taken out of the container. Every method except disable and isEnabled needs enable to have
 * run first.
 */
package com.paypal.merchant.ui.hud;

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

import com.paypal.merchant.ui.R;

public class HudView {

  /**
   * Gap between the icon and the text, passed to setCompoundDrawablePadding, which takes pixels.
   */
  public static final int DRAWABLE_PADDING = 4;
  private final Context _context;
  /**
   * Root of the overlay window; null means the HUD is disabled.
   */
  private ViewGroup _hudView;
  /**
   * Six seconds pass before the fade-out starts; the row is removed only after the fade-out
   * animation ends.
   */
  public static final int REMOVE_VIEW_DELAY_MILLIS = 6000;

  public HudView(Context context) {
    _context = context;
  }

  /**
   * Adds a text-only row directly on the calling thread, unlike the tag-based methods, which post
   * their work to the view.
   */
  public void add(String message) {
    LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View hudContainer = inflater.inflate(R.layout.transient_notification, null);

    TextView _messageTextView = (TextView) hudContainer.findViewById(R.id.notification_message);
    _messageTextView.setText(message);

    doAddView(hudContainer);
  }

  private void doAddView(View viewContainer) {
    LinearLayout layout = (LinearLayout) _hudView.findViewById(R.id.hud_container);
    layout.addView(viewContainer);

    animateRemove(viewContainer, layout);
  }

  /**
   * Removal is posted from onAnimationEnd so that it runs after the animation callback returns
   * rather than inside it.
   */
  private void animateRemove(final View viewContainer, final LinearLayout layout) {
    final Animation fadeOutAnimation = AnimationUtils.loadAnimation(_context, R.anim.anim_fade_out);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        layout.post(new Runnable() {
          @Override
          public void run() {
            layout.removeView(viewContainer);
          }
        });
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    layout.postDelayed(new Runnable() {
      @Override
      public void run() {
        viewContainer.startAnimation(fadeOutAnimation);
      }
    }, REMOVE_VIEW_DELAY_MILLIS);
  }

  public void add(String message, int iconResourceId) {
    View hudContainer = createHudView(message, iconResourceId);
    doAddView(hudContainer);
  }

  /**
   * Posted so that callers off the UI thread can use it. The row has no timer and stays until
   * remove is called with an equal tag.
   */
  public void addPermanent(final String message, final int iconResourceId, final Object tag) {
    final ViewGroup hudView = _hudView;
    hudView.post(new Runnable() {
      @Override
      public void run() {
        View hudContainer = createHudView(message, iconResourceId);
        hudContainer.setTag(tag);

        LinearLayout layout = (LinearLayout) hudView.findViewById(R.id.hud_container);
        layout.addView(hudContainer);
      }
    });
  }

  /**
   * If no row carries the tag, for example because it has already been removed, nothing changes.
   * The compound padding set at creation is kept.
   */
  public void update(final String updatedMessage, final int updatedIconResourceId, final Object tag) {
    final ViewGroup hudView = _hudView;
    hudView.post(new Runnable() {
      @Override
      public void run() {
        LinearLayout layout = (LinearLayout) hudView.findViewById(R.id.hud_container);
        View viewToUpdate = layout.findViewWithTag(tag);

        // findViewWithTag matches tags with equals, so the same request object must be passed as
        // was given to addPermanent.
        if(viewToUpdate != null) {
          Drawable iconDrawable = _context.getResources().getDrawable(updatedIconResourceId);
          iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());

          TextView _messageTextView = (TextView) viewToUpdate.findViewById(R.id.notification_message);
          _messageTextView.setCompoundDrawables(iconDrawable, null, null, null);
          _messageTextView.setText(updatedMessage);
        }
      }
    });
  }

  /**
   * Posted to the same view as addPermanent and update, so for one tag it runs after those earlier
   * posts and the row exists by then.
   */
  public void remove(final Object tag) {
    final ViewGroup hudView = _hudView;
    hudView.post(new Runnable() {
      @Override
      public void run() {
        LinearLayout layout = (LinearLayout) hudView.findViewById(R.id.hud_container);
        View viewToUpdate = layout.findViewWithTag(tag);
        if(viewToUpdate != null) {
          animateRemove(viewToUpdate, layout);
        }
      }
    });
  }

  /**
   * Bounds are set to the drawable's intrinsic size because setCompoundDrawables draws with the
   * drawable's existing bounds, which would otherwise be empty.
   */
  private View createHudView(String message, int iconResourceId) {
    Drawable iconDrawable = _context.getResources().getDrawable(iconResourceId);

    LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View hudContainer = inflater.inflate(R.layout.transient_notification, null);

    final TextView _messageTextView = (TextView) hudContainer.findViewById(R.id.notification_message);
    iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
    _messageTextView.setCompoundDrawablePadding(DRAWABLE_PADDING);
    _messageTextView.setCompoundDrawables(iconDrawable, null, null, null);
    _messageTextView.setText(message);
    return hudContainer;
  }

  /**
   * Detaches the overlay and drops the reference, so a second call does nothing.
   */
  public void disable() {
    if(_hudView != null) {
      WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
      windowManager.removeView(_hudView);
      _hudView = null;
    }
  }

  public boolean isEnabled() {
    return _hudView != null;
  }

  /**
   * The window fills the screen and is translucent, and it is neither focusable nor touchable, so
   * input goes to the app beneath it. An existing overlay is reused with its rows cleared before
   * it is added to the window.
   */
  public void enable() {
    final WindowManager.LayoutParams sLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                    WindowManager.LayoutParams.TYPE_TOAST,
                                                                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                                                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

    if(_hudView == null) {
      LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      _hudView = (ViewGroup) inflater.inflate(R.layout.hud_layout, null);
    } else {
      LinearLayout layout = (LinearLayout) _hudView.findViewById(R.id.hud_container);
      layout.removeAllViews();
    }
    WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.addView(_hudView, sLayoutParams);
  }
}

package com.paypal.here.ui.views.actionbarViews;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

/**
 * An action bar drawn inside a screen's own layout, for screens shown as pop-ups (on tablets) whose
 * activity has no action bar. Only the custom view is shown: it becomes the first child of the
 * layout, which should be a vertical LinearLayout. Icon, home and display settings have nothing to
 * draw on and are ignored.
 */
public class PopupActionBar extends ActionBar {

    private final View _layoutDelegate;
    private View _customView;
    private CharSequence _title;
    private boolean _isShowing = true;

    public PopupActionBar(View layoutDelegate) {
        _layoutDelegate = layoutDelegate;
    }

    public void setCustomView(View view) {
        setCustomView(view, null);
    }

    /**
     * Replaces the custom view shown before. The bar takes the layout's full width and its own
     * height, whatever the params say.
     */
    public void setCustomView(View view, ActionBar.LayoutParams layoutParams) {
        if (!(_layoutDelegate instanceof ViewGroup)) {
            _customView = view;
            return;
        }
        ViewGroup container = (ViewGroup) _layoutDelegate;
        if (_customView != null) {
            container.removeView(_customView);
        }
        _customView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setVisibility(_isShowing ? View.VISIBLE : View.GONE);
        }
    }

    public View getCustomView() {
        return _customView;
    }

    public void setIcon(Drawable icon) {
    }

    public void setIcon(int resId) {
    }

    public void setHomeButtonEnabled(boolean enabled) {
    }

    public void setDisplayOptions(int options) {
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    }

    public void setTitle(CharSequence title) {
        _title = title;
    }

    public void setTitle(int resId) {
        _title = _layoutDelegate.getContext().getString(resId);
    }

    public CharSequence getTitle() {
        return _title;
    }

    public void show() {
        _isShowing = true;
        if (_customView != null) {
            _customView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        _isShowing = false;
        if (_customView != null) {
            _customView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return _isShowing;
    }

    public int getHeight() {
        return _customView == null ? 0 : _customView.getHeight();
    }
}

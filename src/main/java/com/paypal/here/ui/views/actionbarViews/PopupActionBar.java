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
    private boolean _isShowing = true;

    public PopupActionBar(View layoutDelegate) {
        _layoutDelegate = layoutDelegate;
    }

    /**
     * Replaces the custom view shown before. The bar takes the layout's full width and its own
     * height, whatever the params say.
     */
    @Override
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

    @Override
    public View getCustomView() {
        return _customView;
    }

    @Override
    public void setIcon(Drawable icon) {
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
    }

    @Override
    public void setElevation(float elevation) {
    }

    @Override
    public void setDisplayOptions(int options) {
    }

    @Override
    public void setDisplayOptions(int options, int mask) {
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
    }

    @Override
    public void show() {
        _isShowing = true;
        if (_customView != null) {
            _customView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        _isShowing = false;
        if (_customView != null) {
            _customView.setVisibility(View.GONE);
        }
    }
}

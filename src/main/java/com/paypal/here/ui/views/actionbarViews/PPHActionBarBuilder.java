/*
 * Collects title, button and left-image settings through chained with-calls that only store
 * values. createPPHActionBar then builds a PPHActionBar and pushes every stored value onto it in
 * one pass, whether or not it was set. Click listeners are not held here, so callers wire them on
 * the returned action bar.
 */
package com.paypal.here.ui.views.actionbarViews;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

/**
 * This class will be responsible for providing a builder like API for referencing and mutating the action bar.
 *
 */
public class PPHActionBarBuilder {
    private ActionBar _actionBar;
    private Context _context;
    private LayoutInflater _inflater;

    /**
     * Must be set before createPPHActionBar, since updateTitle upper-cases it and a null title
     * throws there.
     */
    private String _actionBarTitle;
    private String _leftButtonTitle;
    private String _rightButtonTitle;

    private int _leftImageResourceID;
    /**
     * Visibility fields left unset stay at 0, which is View.VISIBLE, so those views are shown
     * unless hidden explicitly.
     */
    private int _leftButtonVisibility;
    private int _rightButtonVisibility;
    private int _leftImageVisibility;

    /**
     * These default to false, so both buttons come out disabled unless withLeftButtonEnabled or
     * withRightButtonEnabled passes true.
     */
    private boolean _rightButtonEnabled;
    private boolean _leftButtonEnabled;

    public PPHActionBarBuilder(Context context, ActionBar actionBar) {
        _actionBar = actionBar;
        _context = context;
    }

    public PPHActionBarBuilder withInflater(LayoutInflater inflater) {
        _inflater = inflater;
        return this;
    }

    public PPHActionBarBuilder withLeftButtonTitle(String leftButtonTitle) {
        _leftButtonTitle = leftButtonTitle;
        return this;
    }

    public PPHActionBarBuilder withRightButtonTitle(String rightButtonTitle) {
        _rightButtonTitle = rightButtonTitle;
        return this;
    }

    public PPHActionBarBuilder withActionBarTitle(String actionBarTitle) {
        _actionBarTitle = actionBarTitle;
        return this;
    }

    public PPHActionBarBuilder withLeftButtonVisible(boolean visible) {
        if(visible) {
            _leftButtonVisibility = View.VISIBLE;
        } else {
            _leftButtonVisibility = View.GONE;
        }
        return this;
    }

    public PPHActionBarBuilder withRightButtonVisible(boolean visible) {
        if(visible) {
            _rightButtonVisibility = View.VISIBLE;
        } else {
            _rightButtonVisibility = View.GONE;
        }
        return this;
    }

    public PPHActionBarBuilder withLeftImageVisible(boolean visible) {
        if(visible) {
            _leftImageVisibility = View.VISIBLE;
        } else {
            _leftImageVisibility = View.GONE;
        }
        return this;
    }

    public PPHActionBarBuilder withLeftImageResource(int imageResourceID) {
        _leftImageResourceID = imageResourceID;
        return this;
    }

    public PPHActionBarBuilder withLeftButtonEnabled(boolean value) {
        _leftButtonEnabled = value;
        return this;
    }

    public PPHActionBarBuilder withRightButtonEnabled(boolean value) {
        _rightButtonEnabled = value;
        return this;
    }

    public PPHActionBar createPPHActionBar(){
        // If withInflater was never called, the null _inflater makes PPHActionBar fall back to
        // LayoutInflater.from(_context).
        PPHActionBar actionBar = new PPHActionBar(_context, _actionBar, _inflater);
        actionBar.updateTitle(_actionBarTitle);
        // Button titles that were never set reach setText as null rather than being skipped.
        actionBar.setLeftButtonTitle(_leftButtonTitle);
        actionBar.setRightButtonTitle(_rightButtonTitle);
        actionBar.setLeftImageResource(_leftImageResourceID);
        actionBar.toggleLeftButton(_leftButtonEnabled);
        actionBar.toggleRightButton(_rightButtonEnabled);
        actionBar.setLeftImageVisibility(_leftImageVisibility);
        actionBar.setRightButtonVisibility(_rightButtonVisibility);
        actionBar.setLeftButtonVisibility(_leftButtonVisibility);
        return actionBar;
    }
}

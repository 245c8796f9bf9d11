/*
 * Base for the bottom button section of the sales details screen: the constructor inflates the
 * layout without a parent, keeps context and listener for subclasses, then calls initLayout to
 * find widgets.
 */
package com.paypal.here.activities.salesdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Abstract SalesDetailsButtonsView view to wrap the bottom portion of the Sales Details screen
 */
public abstract class ABSSalesDetailsButtonsView implements SalesDetails.View.ActionButtonsView {

    private View _view;
    protected Context _context;
    protected SalesDetails.View.ActionButtonsListener _listener;

    protected ABSSalesDetailsButtonsView(final Context context, final int layoutResource, final SalesDetails.View.ActionButtonsListener listener, final LayoutInflater inflater) {
        _context = context;
        _view = inflater.inflate(layoutResource, null);
        _listener = listener;
        // Called from the super constructor, before subclass field initializers run.
        initLayout(_view);
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void enableRefund(boolean refundable) {
    }

    abstract void initLayout(View view);

}

/*
 * Base for the top payment info section of the sales details screen; it inflates its layout
 * without a parent, keeps context and listener, and calls initLayout so subclasses can find their
 * widgets.
 */
package com.paypal.here.activities.salesdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Abstract Payment Info View to wrap the top portion of the Sales Details screen
 */
public abstract class ABSSalesDetailsPaymentInfoView implements SalesDetails.View.PaymentInfoView {
    private  View _view;
    protected SalesDetails.View.ActionButtonsListener _listener;
    protected Context _context;

    protected ABSSalesDetailsPaymentInfoView(final Context context, final int layoutResource, SalesDetails.View.ActionButtonsListener listener, final LayoutInflater inflater) {
        _context = context;
        _view = inflater.inflate(layoutResource, null);
        _listener = listener;
        // Subclass fields are not yet initialized at this point.
        initLayout(_view);
    }

    @Override
    public View getView() {
        return _view;
    }

    protected abstract void initLayout(View view);

}

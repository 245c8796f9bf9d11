package com.paypal.android.base.commons.patterns.mvc.view;

import android.content.Context;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;

/**
 * View whose layout is inflated through a LayoutFactory, so that its components are bound to the
 * properties of the model and their commands to the listener.
 *
 * @param <T> the model.
 */
public class BindingView<T extends IBindingModel> extends DefaultView<T, View> {

    public BindingView(int layoutId) {
        super(layoutId);
    }

    /**
     * Without a factory of its own, the view binds its layout to its model and its listener.
     */
    @Override
    public void initialize(Context context) {
        initialize(context, new LayoutFactory(_model, _viewListener));
    }
}

/*
 * Lets the binding framework build the cart's tax row when a layout names CartTaxItemView. The
 * data and command contexts are ignored.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.ui.factories.UIComponentFactory;
import com.paypal.here.activities.charge.CartTaxItemView;

/**
 * Builds the cart's tax row where a layout names CartTaxItemView. The row takes no bindings.
 */
public class CartTaxItemViewFactory extends UIComponentFactory {

    /**
     * The class's full name serves as the layout tag this factory answers to.
     */
    public static final String TAG_NAME = CartTaxItemView.class.getName();

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext,
                                CommandContext commandContext) {
        // The view gets only the context and the XML attributes.
        return new CartTaxItemView(context, attrs);
    }
}

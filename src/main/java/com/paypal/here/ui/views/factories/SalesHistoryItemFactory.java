/*
 * Lets the binding framework build a sales history row when a layout names SalesHistoryItemView.
 * The data and command contexts are ignored.
 */
package com.paypal.here.ui.views.factories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.ui.factories.UIComponentFactory;
import com.paypal.here.activities.saleshistory.SalesHistoryItemView;

/**
 * Builds a sales history row where a layout names SalesHistoryItemView. The row takes no bindings.
 */
public class SalesHistoryItemFactory extends UIComponentFactory {

    /**
     * The layout tag this factory answers to is the view class's full name.
     */
    public static final String TAG_NAME = SalesHistoryItemView.class.getName();

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext,
                                CommandContext commandContext) {
        // The row gets only the context and the XML attributes, with no bindings.
        return new SalesHistoryItemView(context, attrs);
    }
}

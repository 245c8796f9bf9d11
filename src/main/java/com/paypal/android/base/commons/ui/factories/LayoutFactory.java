/*
 * Hooks the data-bound component factories into Android layout inflation. For each tag the
 * inflater meets, it looks the tag name up in ComponentFactoryMapper. A registered factory then
 * builds the view, using the DataContext and CommandContext held here, which every factory call
 * shares.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.validation.Assert;

/**
 * Layout Factory takes an xml tag, and returns an inflated view.
 */
public class LayoutFactory implements LayoutInflater.Factory {

    /**
     * Set once in the constructor, after the non-null checks, and passed unchanged to each
     * createComponent call.
     */
    private DataContext _dataContext;
    private CommandContext _commandContext;

    /**
     * Constructor.
     *
     * @param dataContext the <code>DataContext</code> instance.
     * @param commandContext the <code>CommandContext</code> instance.
     */
    public LayoutFactory(DataContext dataContext, CommandContext commandContext) {
        Assert.Argument.isNotNull("dataContext", dataContext);
        Assert.Argument.isNotNull("commandContext", commandContext);

        _dataContext = dataContext;
        _commandContext = commandContext;
    }

    /*
     * (non-Javadoc)
     * @see android.view.LayoutInflater$Factory#onCreateView(java.lang.String, android.content.Context, android.util.AttributeSet)
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attributeSet) {

        // The tag name is matched exactly. An unqualified tag such as Button and a fully qualified
        // class name are therefore separate keys.
        Optional<IUIComponentFactory> factoryOptional = ComponentFactoryMapper.getFactory(name);
        // Returning null for an unregistered tag lets LayoutInflater fall back to creating that
        // view itself.
        return factoryOptional.hasValue() ?
                factoryOptional.getValue().createComponent(context, attributeSet, _dataContext, _commandContext) :
                    null;
    }
}

/*
 * RelativeLayout whose enabled and visibility states follow bound model properties. addBinding
 * records which styleable attribute each binding drives, and propertyChanged looks up the event's
 * binding to apply its new value to that attribute.
 */
package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.Binding;
import com.paypal.android.base.commons.patterns.mvc.binding.BindingConnector;
import com.paypal.android.base.commons.patterns.mvc.binding.PropertyChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.binding.UIComponent;
import com.paypal.android.p2pmobile.R;

public class RelativeLayout extends android.widget.RelativeLayout implements UIComponent
{
	private final BindingConnector _binding = new BindingConnector();

	public RelativeLayout(Context context)
	{
		super(context);
	}

	public RelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event)
	{
		// Events for bindings not added to this layout are ignored.
		if(_binding.containsBinding(event._binding))
		{
			// The attribute id is the one given to addBinding for this binding.
			int attribute = _binding.getBindingAttribute(event._binding);
			if(attribute == R.styleable.RelativeLayout_enabled)
			{
				setEnabled((Boolean)event.newValue);
			}
			else if(attribute == R.styleable.RelativeLayout_visibility)
			{
				// true shows the layout; false gives GONE, so it takes no space in its parent.
				int visibility = (Boolean)event.newValue == true ? View.VISIBLE : View.GONE;
				setVisibility(visibility);
			}
		}
	}

	@Override
	public void addBinding(int attributeId, Binding binding)
	{
		// Bindings only flow from model to layout here; no listener writes back to the model.
		_binding.addBinding(attributeId, binding);
	}
}

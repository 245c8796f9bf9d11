/*
 * ImageButton whose enabled state and visibility follow bindings registered through addBinding.
 * propertyChanged acts only on events whose binding this view holds.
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

public class ImageButton extends android.widget.ImageButton implements UIComponent
{
	/**
	 * Holds this view's attribute-to-binding registrations.
	 */
	private final BindingConnector _binding = new BindingConnector();

	public ImageButton(Context context)
	{
		super(context);
	}

	public ImageButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event)
	{
		if(_binding.containsBinding(event._binding))
		{
			int attribute = _binding.getBindingAttribute(event._binding);
			// Attributes are matched against the Button styleable ids, so bindings for this view
			// must be registered under those same ids.
			if(attribute == R.styleable.Button_enabled)
			{
				setEnabled((Boolean)event.newValue);
			}
			else if(attribute == R.styleable.Button_visibility)
			{
				// True shows the button, and false hides it with GONE, which removes it from
				// layout.
				int visibility = (Boolean)event.newValue ? View.VISIBLE : View.GONE;
				setVisibility(visibility);
			}
		}
	}

	@Override
	public void addBinding(int attributeId, Binding binding)
	{
		_binding.addBinding(attributeId, binding);

	}

}

/*
 * Button whose enabled state and visibility are driven by bindings. Callers register bindings
 * through addBinding, and propertyChanged applies an event only when its binding was registered
 * here. Nothing flows back from the button to the bound source.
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

/**
 * Custom Button View.
 */
public class Button extends android.widget.Button implements UIComponent
{
	/**
	 * Maps styleable attribute ids to bindings; addBinding fills it and propertyChanged reads it
	 * to find which attribute an event targets.
	 */
	private final BindingConnector _binding = new BindingConnector();

	/**
	 * Normal constructor.
	 *
	 * @param context the object representing the state of the application.
	 * @param attrs XML attributes bound to this View.
	 * @param defStyle the default style to apply.
	 */
	public Button(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Button(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Button(Context context)
	{
		super(context);
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event)
	{
		if(_binding.containsBinding(event._binding))
		{
			int attribute = _binding.getBindingAttribute(event._binding);
			if(attribute == R.styleable.Button_enabled)
			{
				setEnabled((Boolean)event.newValue);
			}
			else if(attribute == R.styleable.Button_visibility)
			{
				// A true value shows the button; false uses GONE rather than INVISIBLE, so the
				// button also gives up its layout space.
				int visibility = (Boolean)event.newValue ? View.VISIBLE
						: View.GONE;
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

/*
 * Binds a view's click to a reflective call of a command method on a CommandContext. handleCommand
 * installs a listener that, on each click, picks an argument from the view's tags and invokes the
 * method with or without it. Reflection failures are logged instead of thrown.
 */
package com.paypal.android.base.commons.patterns.mvc.commands;

import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.p2pmobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClickFactory
    implements CommandFactory {

	@Override
	public <T extends View> void handleCommand(final CommandContext commandContext,
	        final View view,
	        final Method method) {
		view.setOnClickListener(new View.OnClickListener() {

			private final Class<?>[] _parameterTypes = method.getParameterTypes();

			@Override
			public void onClick(View v) {
				try {
					// The tag stored under R.id.binding_value takes priority, and the plain tag is
					// only the fallback.
					Object arg = v.getTag(R.id.binding_value);
					if (arg == null) {
						arg = v.getTag();
					}
					if (_parameterTypes.length > 0 && _parameterTypes[0].isInstance(arg)) {
						method.invoke(commandContext, arg);
					} else {
						method.invoke(commandContext);
					}
				} catch (IllegalAccessException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				} catch (InvocationTargetException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				} catch (IllegalArgumentException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				}
			}
		});
	}
}

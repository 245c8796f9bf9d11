/*
 * Binds a view's long click to a reflective call of a command method on a CommandContext. The
 * view's tag is passed when the method's first parameter type accepts it, and reflection failures
 * are logged instead of thrown.
 */
package com.paypal.android.base.commons.patterns.mvc.commands;

import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.p2pmobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LongClickFactory
    implements CommandFactory {

	@Override
	public <T extends View> void handleCommand(final CommandContext commandContext,
	        final View view,
	        final Method method) {
		view.setOnLongClickListener(new View.OnLongClickListener() {

			private final Class<?>[] _parameterTypes = method.getParameterTypes();

			@Override
			public boolean onLongClick(View v) {
				try {
					Object arg = v.getTag(R.id.binding_value);
					if (arg == null) {
						arg = v.getTag();
					}
					// A method whose first parameter does not match the tag is called with no
					// arguments; if it needs one, the resulting IllegalArgumentException is logged
					// below.
					if (_parameterTypes.length > 0 && _parameterTypes[0].isInstance(arg)) {
						method.invoke(commandContext, arg);
					} else {
						method.invoke(commandContext);
					}
				} catch (IllegalAccessException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				} catch (InvocationTargetException e) {
					Logging.e(Logging.LOG_PREFIX, String.valueOf(e.getTargetException()));
				} catch (IllegalArgumentException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				}
				return true;
			}
		});
	}
}

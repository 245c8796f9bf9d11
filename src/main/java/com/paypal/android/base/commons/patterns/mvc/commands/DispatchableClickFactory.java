/*
 * Wires click handling like the plain click factory but also reports each handled click to an
 * AppStatusService. setClickListener does this around an existing listener, and handleCommand does
 * it around a reflectively invoked command method.
 */
package com.paypal.android.base.commons.patterns.mvc.commands;

import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.p2pmobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The Class DispatchableClickFactory adds an intercept to a {@link CommandFactory} that notifies the
 * {@link AppStatusService} that a click happened.
 */
public class DispatchableClickFactory
    implements CommandFactory {

	private final AppStatusService _appStatusService;

	public DispatchableClickFactory(AppStatusService appStatusService) {
		_appStatusService = appStatusService;
	}

	public void setClickListener(View view, final View.OnClickListener delegate) {

		view.setOnClickListener(new View.OnClickListener() {

			View.OnClickListener _delegate = delegate;

			@Override
			public void onClick(View v) {
				// The delegate runs first; if it throws, the status service is not told of the
				// click.
				_delegate.onClick(v);
				_appStatusService.dispatchOnViewClicked(v);
			}
		});
	}

	@Override
	public <T extends View> void handleCommand(final CommandContext commandContext,
	        final View view,
	        final Method method) {
		view.setOnClickListener(new View.OnClickListener() {

			private final Class<?>[] _parameterTypes = method.getParameterTypes();

			@Override
			public void onClick(View v) {
				try {
					Object arg = v.getTag(R.id.binding_value);
					if (arg == null) {
						arg = v.getTag();
					}
					// isInstance is false for a null tag, so a view with no tag always gets the
					// no-argument call. For example, a first parameter of type String with a plain
					// tag "abc" gives invoke(commandContext, "abc").
					if (_parameterTypes.length > 0 && _parameterTypes[0].isInstance(arg)) {
						method.invoke(commandContext, arg);
					} else {
						method.invoke(commandContext);
					}
					// Reached only when the invoke succeeded, so failed commands are logged but
					// not dispatched.
					_appStatusService.dispatchOnViewClicked(v);
				} catch (IllegalAccessException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				} catch (InvocationTargetException e) {
					Logging.e(Logging.LOG_PREFIX, e.getTargetException().getMessage());
				} catch (IllegalArgumentException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				}
			}
		});
	}
}

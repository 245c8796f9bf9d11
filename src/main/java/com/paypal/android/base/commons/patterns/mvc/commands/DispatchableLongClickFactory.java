/*
 * Long-click counterpart of the dispatching click factory. Each handled long click, whether from a
 * wrapped listener or a reflectively invoked command method, is reported to the AppStatusService
 * after the handler runs.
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
 * The Class DispatchableLongClickFactory adds an intercept to a {@link CommandFactory} that notifies the
 * {@link AppStatusService} that a long click happened.
 */
public class DispatchableLongClickFactory
    implements CommandFactory {

	private final AppStatusService _appStatusService;

	public DispatchableLongClickFactory(AppStatusService appStatusService) {
		_appStatusService = appStatusService;
	}

	public void setOnLongClickListener(View view, final View.OnLongClickListener delegate) {

		view.setOnLongClickListener(new View.OnLongClickListener() {

			View.OnLongClickListener _delegate = delegate;

			@Override
			public boolean onLongClick(View v) {
				// The delegate's own return value is ignored, and this wrapper always reports the
				// long click as consumed.
				_delegate.onLongClick(v);
				_appStatusService.dispatchOnViewLongClicked(v);
				return true;
			}
		});
	}

	@Override
	public <T extends View> void handleCommand(final CommandContext commandContext,
	        final View view,
	        final Method method) {
		view.setOnLongClickListener(new View.OnLongClickListener() {

			private final Class<?>[] _parameterTypes = method.getParameterTypes();

			@Override
			public boolean onLongClick(View v) {
				try {
					// The binding_value tag wins over the plain tag, and the value is passed only
					// when the method's first parameter type accepts it.
					Object arg = v.getTag(R.id.binding_value);
					if (arg == null) {
						arg = v.getTag();
					}
					if (_parameterTypes.length > 0 && _parameterTypes[0].isInstance(arg)) {
						method.invoke(commandContext, arg);
					} else {
						method.invoke(commandContext);
					}
					_appStatusService.dispatchOnViewLongClicked(v);
				} catch (IllegalAccessException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				} catch (InvocationTargetException e) {
					// String.valueOf logs the wrapped exception's class name even when it carries
					// no message.
					Logging.e(Logging.LOG_PREFIX, String.valueOf(e.getTargetException()));
				} catch (IllegalArgumentException e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				}
				// Returned even after a logged failure, so the long click always counts as
				// consumed for this view.
				return true;
			}
		});
	}
}

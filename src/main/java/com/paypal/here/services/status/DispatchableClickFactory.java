/*
 * Binds view clicks to command methods by reflection and reports each click to AppStatusService.
 * handleCommand installs a listener that invokes the method on the command context. It passes the
 * view's tag when the method's first parameter type accepts it. setClickListener wraps an existing
 * listener so that its clicks are reported too. Reflection failures are sent to Crittercism and
 * logged, and the click is then not dispatched.
 */
package com.paypal.here.services.status;

import android.view.View;

import com.crittercism.app.Crittercism;
import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.commands.CommandFactory;
import com.paypal.here.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchableClickFactory implements CommandFactory {

    private final AppStatusService _appStatusService;

    public DispatchableClickFactory(AppStatusService appStatusService) {
        _appStatusService = appStatusService;
    }

    @Override
    public <T extends View> void handleCommand(final CommandContext obj, final View val, final Method m) {
        val.setOnClickListener(new View.OnClickListener() {
            // The parameter types are read once, when the listener is created, rather than on
            // every click.
            private final Class<?>[] _parameterTypes = m.getParameterTypes();

            @Override
            public void onClick(View view) {
                try {
                    // The binding_value tag takes precedence, and the plain view tag is used only
                    // when it is absent.
                    Object tCmdStrategyTag = view.getTag(R.id.binding_value);
                    if (tCmdStrategyTag == null) {
                        tCmdStrategyTag = view.getTag();
                    }
                    // isInstance is false for null, so an untagged view calls the method with no
                    // arguments. For example, a method taking Integer gets a tag of 5 passed in,
                    // while a String tag leads to a call with no arguments.
                    if (_parameterTypes.length > 0 && _parameterTypes[0].isInstance(tCmdStrategyTag)) {
                        m.invoke(obj, tCmdStrategyTag);
                    } else {
                        m.invoke(obj);
                    }

                    // Dispatch happens only after the command method returns normally.
                    _appStatusService.dispatchOnViewClicked(view);
                } catch (IllegalAccessException e) {
                    Crittercism.logHandledException(e);
                    Logging.e("APPH", e.getMessage());
                } catch (InvocationTargetException e) {
                    // The command method's own exception is unwrapped, so the report shows the
                    // real failure rather than the reflection wrapper.
                    Crittercism.logHandledException(e.getTargetException());
                    Logging.e("APPH", e.getTargetException().getMessage());
                }
            }
        });
    }

    // Wraps an existing click listener so that clicks are also dispatched to the app status service
    public void setClickListener(View val, final View.OnClickListener originalListener) {
        val.setOnClickListener(new View.OnClickListener() {
            View.OnClickListener _delegate = originalListener;

            @Override
            public void onClick(View view) {
                // The original listener runs first. If it throws, the click is not dispatched.
                _delegate.onClick(view);
                _appStatusService.dispatchOnViewClicked(view);
            }
        });

    }
}

/*
 * Binds view long clicks to command methods by reflection and reports each one to
 * AppStatusService. handleCommand invokes the method on the command context, passing the view's
 * tag when the method's first parameter type accepts it. setOnLongClickListener wraps an existing
 * listener so that its long clicks are reported too. Failures are only logged here, not sent to
 * Crittercism.
 */
package com.paypal.here.services.status;

import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.commands.CommandFactory;
import com.paypal.here.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchableLongClickFactory implements CommandFactory {

    private final AppStatusService _appStatusService;

    public DispatchableLongClickFactory(AppStatusService appStatusService) {
        _appStatusService = appStatusService;
    }

    @Override
    public <T extends View> void handleCommand(final CommandContext obj, final View val, final Method m) {
        val.setOnLongClickListener(new View.OnLongClickListener() {
            private final Class<?>[] _parameterTypes = m.getParameterTypes();

            @Override
            public boolean onLongClick(View v) {
                try {
                    // The binding_value tag takes precedence over the plain view tag. An untagged
                    // view, or a tag of the wrong type, leads to a call with no arguments.
                    Object tCmdStrategyTag = v.getTag(R.id.binding_value);
                    if (tCmdStrategyTag == null) {
                        tCmdStrategyTag = v.getTag();
                    }
                    if (_parameterTypes.length > 0 && _parameterTypes[0].isInstance(tCmdStrategyTag)) {
                        m.invoke(obj, tCmdStrategyTag);
                    } else {
                        m.invoke(obj);
                    }

                    // The long click is dispatched only when the command method returns normally.
                    _appStatusService.dispatchOnViewLongClicked(v);
                } catch (IllegalAccessException e) {
                    Logging.e("APPH", e.getMessage());
                } catch (InvocationTargetException e) {
                    // String.valueOf logs the text "null" when the exception carries no cause.
                    Logging.e("APPH", String.valueOf(e.getCause()));
                }
                // Returning true consumes the long press even after a failed invocation, so no
                // ordinary click follows on release.
                return true;
            }
        });
    }

    // Wraps an existing long click listener so that long clicks are also dispatched to the app status service
    public void setOnLongClickListener(View val, final View.OnLongClickListener originalLongListener) {
        val.setOnLongClickListener(new View.OnLongClickListener() {
            View.OnLongClickListener _delegate = originalLongListener;

            @Override
            public boolean onLongClick(View view) {
                // The wrapped listener's return value is ignored. Its own result has no effect on
                // whether the event is consumed.
                _delegate.onLongClick(view);
                _appStatusService.dispatchOnViewLongClicked(view);
                // The long click is always reported as consumed.
                return true;
            }
        });

    }
}

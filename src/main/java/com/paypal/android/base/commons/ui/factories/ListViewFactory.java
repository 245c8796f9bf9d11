/*
 * Builds the view for a ListView tag. With none of the ListView styleable attributes set, it
 * returns a plain platform ListView. Otherwise it builds the components ListView, binds its data
 * source and selected item through the inherited property binding, sets an item layout resource,
 * and attaches an item-click action. The click action finds a public method of the command context
 * by name once, when the view is created. On each click it calls that method, passing the clicked
 * item when the method's parameter type accepts it.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.base.util.StringUtils;
import com.paypal.android.p2pmobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ListViewFactory extends UIComponentFactory {

    public static final String TAG_NAME = "ListView";

    @Override
    public View createComponent(Context context,
            AttributeSet attrs, DataContext dataContext, CommandContext commandContext) {
        View view = null;
        // Passing 0 for both defStyleAttr and defStyleRes means values come only from the tag and
        // any style attribute on it, with no theme default style.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ListView, 0, 0);

        // create different component based on xml attribute
        if (ta.getIndexCount() == 0) {
            ListView listView = new ListView(context, attrs);
            view = listView;
            ta.recycle();
        } else {
            final com.paypal.android.base.commons.ui.components.ListView listView =
                    new com.paypal.android.base.commons.ui.components.ListView(context, attrs);
            view = listView;

            if (ta.hasValue(R.styleable.ListView_dataSource)) {
                handlePropertyBinding(dataContext, ta, listView, R.styleable.ListView_dataSource);
            }

            if (ta.hasValue(R.styleable.ListView_onItemClicked)) {
                // An onItemClicked attribute without a dataSource attribute is refused here,
                // before the command name is even read.
                Assert.State.isValid(ta.hasValue(R.styleable.ListView_dataSource),
                        "Data source is not defined, unable to add onItemClicked handler!!!");
                String commandName = ta.getString(R.styleable.ListView_onItemClicked);
                // If no method of the command context matches commandName, the loop ends without
                // setting any click action.
                addOnItemClickedHandler(listView, commandContext, commandName);
            }

            if (ta.hasValue(R.styleable.ListView_itemLayout)) {
                // -1 is the fallback when there is no resource id. The > 0 check keeps both -1 and
                // 0 from reaching setItemLayout.
                int layoutId = ta.getResourceId(R.styleable.ListView_itemLayout, -1);
                if (layoutId > 0) {
                    listView.setItemLayout(layoutId);
                }
            }

            if (ta.hasValue(R.styleable.ListView_selectedItem)) {
                // The selected item is bound last, after the data source, click action and item
                // layout have been applied.
                handlePropertyBinding(dataContext, ta, listView, R.styleable.ListView_selectedItem);
            }

            ta.recycle();
        }

        return view;
    }

    // Binds the item click to the command context method of the given name, passing the item if the method accepts it.
    private void addOnItemClickedHandler(final com.paypal.android.base.commons.ui.components.ListView listView,
            final CommandContext commandContext,
            String commandName) {
        // getMethods returns public methods, including inherited ones. The first whose name
        // matches and that takes at most the item is used.
        Method[] methods = commandContext.getClass().getMethods();
        for (final Method method : methods) {

            // setAccessible is applied to each method visited before the name test, so it also
            // touches methods that are not chosen.
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }

            String methodName = method.getName();

            // A null or empty commandName matches nothing, so the list is left without a click
            // action. A method with two or more parameters is passed over even when its name
            // matches.
            if (StringUtils.isNotEmpty(commandName) && commandName.equals(methodName)
                    && method.getParameterTypes().length <= 1) {
                listView.setOnItemClickedAction(new Action<Void, Object>() {
                    @Override
                    public Void invoke(Object argument) {
                        try {
                            // The parameter types are read again at every click, from the Method
                            // captured when the action was created.
                            Class<?>[] parameterTypes = method.getParameterTypes();
                            // isInstance is false for a null item, so a null item takes the
                            // no-argument call. A one-parameter method whose type does not accept
                            // the item also takes the no-argument call, and Method.invoke then
                            // throws IllegalArgumentException, which is logged below.
                            if (parameterTypes.length > 0 && parameterTypes[0].isInstance(argument)) {
                                method.invoke(commandContext, argument);
                            } else {
                                method.invoke(commandContext);
                            }
                        } catch (IllegalAccessException e) {
                            // These three exception types are logged and swallowed, and the action
                            // still returns null. InvocationTargetException wraps an exception
                            // thrown inside the command method itself.
                            Logging.e(Logging.LOG_PREFIX, e.getMessage());
                        } catch (InvocationTargetException e) {
                            Logging.e(Logging.LOG_PREFIX, e.getMessage());
                        } catch (IllegalArgumentException e) {
                            Logging.e(Logging.LOG_PREFIX, e.getMessage());
                        }

                        return null;
                    }
                });

                // Stops at the first match in the order getMethods returns, which Java does not
                // specify, so only one same-named method is ever bound.
                return;
            }
        }
    }
}

/*
 * Builds a model and binds a text view, a list and a button to it through the factory calls, then
 * checks each direction by changing the model or acting as the user. Text follows each set on the
 * model. The list gets an adapter only once items arrive, and it writes a tapped row back to the
 * model. A click invokes a method that is found by its name on the command object.
 */
package com.paypal.android.base.commons.ui.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.ui.components.Button;
import com.paypal.android.base.commons.ui.components.ListView;
import com.paypal.android.base.commons.ui.components.TextView;
import com.paypal.android.p2pmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binds components the way the factories do for a layout's custom attributes, and checks that
 * values flow both ways and commands reach the command context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentBindingTest {

    /**
     * Three plain properties with no validation annotations; the bindings below refer to them by
     * their string names.
     */
    static class CartModel extends BindingModel {
        public final Property<String> total = new Property<String>("TOTAL", this);
        public final Property<List<String>> items = new Property<List<String>>("ITEMS", this);
        public final Property<String> selected = new Property<String>("SELECTED", this);

        CartModel() {
            super(false);
            // Runs after the field initializers, which follow the super call, so all three
            // properties exist.
            tryInitValidation();
        }
    }

    public static class CartCommands implements CommandContext {
        final List<String> calls = new ArrayList<String>();

        /**
         * Only records its call; the button command names it by the string "charge", so renaming
         * the method breaks the binding.
         */
        public void charge() {
            calls.add("charge");
        }
    }

    @Test
    public void boundComponentsFollowTheModelAndReportTheUser() {
        Context context = RuntimeEnvironment.getApplication();
        CartModel model = new CartModel();
        model.total.set("1.00");
        TextViewFactory textFactory = new TextViewFactory();

        // text: the initial value is pushed, and later changes follow.
        TextView total = new TextView(context);
        textFactory.setupBinding(model, total, "TOTAL", "", R.styleable.TextView_text);
        assertEquals("1.00", total.getText().toString());
        model.total.set("2.50");
        assertEquals("2.50", total.getText().toString());

        // dataSource fills the rows; a tap writes selectedItem back and runs the item action.
        ListView list = new ListView(context);
        textFactory.setupBinding(model, list, "ITEMS", "", R.styleable.ListView_dataSource);
        textFactory.setupBinding(model, list, "SELECTED", "", R.styleable.ListView_selectedItem);
        final List<Object> clicked = new ArrayList<Object>();
        list.setOnItemClickedAction(new Action<Void, Object>() {
            @Override
            public Void invoke(Object item) {
                clicked.add(item);
                return null;
            }
        });
        // No items were set, so no adapter exists yet; setting the list creates one with a row per
        // item.
        assertNull(list.getAdapter());
        model.items.set(Arrays.asList("Tea", "Cake"));
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 of the two rows Tea, Cake picks Cake, which goes both to the SELECTED
        // property and to the item action.
        list.performItemClick(null, 1, 1);
        assertEquals("Cake", model.selected.value());
        assertEquals(Arrays.<Object>asList("Cake"), clicked);

        // onClick: the named method of the command context runs on a click.
        CartCommands commands = new CartCommands();
        Button charge = new Button(context);
        new ButtonFactory().handleClickCommand(context, "charge", commands, null, charge);
        charge.performClick();
        // The single entry shows the click called charge once.
        assertEquals(Arrays.asList("charge"), commands.calls);
    }
}

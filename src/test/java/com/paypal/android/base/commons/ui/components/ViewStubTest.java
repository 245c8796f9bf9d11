/*
 * Checks that inflating the stub swaps the inflated layout into the stub's slot in its parent,
 * hands over the stub's layout parameters and leaves the stub detached.
 */
package com.paypal.android.base.commons.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewStubTest {

    @Test
    public void inflatedContentTakesTheStubsPlace() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        View before = new View(context);
        parent.addView(before);
        ViewStub stub = new ViewStub(context, Robolectric.buildAttributeSet().build());
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(120, 40);
        parent.addView(stub, params);
        // A sibling after the stub shows that the content lands at the stub's index, not at the
        // end.
        parent.addView(new View(context));

        View content = stub.inflate(LayoutInflater.from(context), android.R.layout.simple_list_item_1);

        // Still three children: the stub was replaced, not joined by the content.
        assertEquals(3, parent.getChildCount());
        assertSame(content, parent.getChildAt(1));
        assertSame(params, content.getLayoutParams());
        assertNull(stub.getParent());
        // The inflated root keeps the layout's own id, text1.
        assertEquals(android.R.id.text1, content.getId());
    }
}

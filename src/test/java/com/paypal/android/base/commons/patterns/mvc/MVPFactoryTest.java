/*
 * Joins a small model, view and presenter through MVPFactory.hookupMVP under Robolectric and
 * checks three paths between them. Setup reaches the presenter in order, a model change reaches
 * both view and presenter, and a view tap reaches the presenter as an event. The presenter only
 * records what it receives.
 */
package com.paypal.android.base.commons.patterns.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mediator.MediatorEvent;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MVPFactoryTest {

    /**
     * This is the only event type the view raises, and the test compares it by identity.
     */
    enum Actions implements EventType { LABEL_TAPPED }

    static class TitleModel extends BindingModel {
        public final Property<String> title = new Property<String>("TITLE", this);

        TitleModel() {
            super(false);
            tryInitValidation();
        }
    }

    static class TitleView extends BindingView<TitleModel> {
        /**
         * android.R.id.text1 is the TextView that forms the root of simple_list_item_1. That is
         * why the test can assert that the inflated root is this very field.
         */
        @ViewWithId(android.R.id.text1)
        TextView _label;

        TitleView() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void initLayout() {
            super.initLayout();
            _label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends this view, the action and the label's text at the moment of the tap.
                    // After the model sets the title, that text is "Coffee", which the test
                    // expects as the event value.
                    notifyViewListener(TitleView.this, Actions.LABEL_TAPPED, _label.getText().toString());
                }
            });
        }

        @Override
        public void modelChanged(ModelChangeEvent event) {
            // Compares by identity against the title property, so changes to any other property
            // leave the label alone.
            if (event.propertyKey == _model.title) {
                _label.setText(_model.title.value());
            }
        }
    }

    static class TitlePresenter implements IPresenter<TitleView> {
        /**
         * calls logs lifecycle and model callbacks in arrival order so their sequence can be
         * asserted, while events keeps each ViewEvent separately.
         */
        final List<String> calls = new ArrayList<String>();
        final List<ViewEvent> events = new ArrayList<ViewEvent>();

        @Override public void initComponents() { calls.add("initComponents"); }
        @Override public void onViewInitialized() { calls.add("onViewInitialized"); }
        @Override public void processViewEvent(ViewEvent event) { events.add(event); }
        @Override public void modelChanged(ModelChangeEvent event) { calls.add("modelChanged"); }
        @Override public void processMessage(MediatorEvent event) { }
        @Override public void onStart() { }
        @Override public void onStop() { }
        @Override public void onResume() { }
        @Override public void onPause() { }
        @Override public void onDestroy() { }
        @Override public void onBackKeyPressed() { }
    }

    @Test
    public void hookupInflatesTheLayoutAndJoinsModelViewAndPresenter() {
        TitleModel model = new TitleModel();
        TitleView view = new TitleView();
        TitlePresenter presenter = new TitlePresenter();

        // hookupMVP returns the inflated root view, and with this layout that root is the label
        // itself.
        View root = MVPFactory.hookupMVP(RuntimeEnvironment.getApplication(), model, presenter, view);

        // The layout is inflated, the marked field filled, and the presenter told in order.
        assertSame(root, view._label);
        assertTrue(view.isInitialized());
        // Exactly these two entries in this order show that setup told the presenter nothing else,
        // not even a model change, before the test acted.
        assertEquals("[initComponents, onViewInitialized]", presenter.calls.toString());

        // A model change reaches both the presenter and the view.
        model.title.set("Coffee");
        assertEquals("Coffee", view._label.getText().toString());
        // Uses contains rather than an exact list, since the test only needs the change to have
        // reached the presenter at least once.
        assertTrue(presenter.calls.contains("modelChanged"));

        // A tap in the view reaches the presenter as a ViewEvent carrying its source and value.
        view._label.performClick();
        assertEquals(1, presenter.events.size());
        ViewEvent event = presenter.events.get(0);
        assertSame(Actions.LABEL_TAPPED, event.type);
        assertSame(view, event.source);
        assertEquals("Coffee", event.value);
    }
}

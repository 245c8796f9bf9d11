/*
 * Debug screen with two switches, one for a tracking overlay and one for a request overlay, that
 * writes each change straight back to the app configuration. onCreate builds a HudModel and
 * inflates the page template and the HUD layout through an inflater whose factory binds views to
 * that model. It then seeds the model from AppConfigurationContext. Only after that does it
 * register the activity as the model's listener, so seeding cannot reach modelChanged. From then
 * on, every toggle of either property flows through modelChanged into the matching configuration
 * setter.
 */
package com.paypal.here.activities.debug;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;

/**
 * A view that allows a developer to enable or disable HUDs for tracking and requests
 */
public class HudDebug extends PPHActivity<HudDebug.HudModel> implements CommandContext, ModelEventListener {
    private HudModel _model;
    private View _layoutDelegate;
    /**
     * Assigned in initModel; modelChanged depends on it being set, which holds because the
     * listener is registered after initModel runs.
     */
    private AppConfigurationContext _appConfigurationContext;


    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        _model = new HudModel();

        LayoutFactory factory = new LayoutFactory(_model, this);
        // Cloned so the factory is installed on a private inflater: LayoutInflater.setFactory can
        // be called only once per inflater and throws IllegalStateException if a factory is
        // already set.
        final LayoutInflater inflater = LayoutInflater.from(this).cloneInContext(this);
        inflater.setFactory(factory);

        // Inflated before setupActionBar because the PopupActionBar fallback is built over this
        // template view.
        _layoutDelegate = inflater.inflate(R.layout.layout_destination_page_template, null);
        setupActionBar();

        setContentView(_layoutDelegate);
        ViewStub contentStub = (ViewStub) findViewById(R.id.content_stub);
        // The HUD layout goes through the same factory-backed inflater, so its views are also
        // bound to _model.
        contentStub.inflate(inflater, R.layout.layout_hud_debug);

        initModel();

        // Registered last; any set() calls made while seeding happen before this activity is a
        // listener.
        _model.addListener(this);
    }

    /**
     * Initialize the model with values from the AppConfigurationContext
     */
    private void initModel() {
        _appConfigurationContext = MyApp.getApplicationServices()
                .appConfigurationContext;

        boolean enabledTrackingHud = _appConfigurationContext.isTrackingHudEnabled();
        _model.trackingHudEnabled.set(enabledTrackingHud);

        boolean enabledRequestHud = _appConfigurationContext.isRequestHudEnabled();
        _model.requestHudEnabled.set(enabledRequestHud);
    }

    private void setupActionBar() {
        ActionBar actionBar = super.getSupportActionBar();
        // When the activity has no support action bar, the title and back button are placed on a
        // PopupActionBar inside the inflated template instead.
        if (actionBar == null) {
            actionBar = new PopupActionBar(_layoutDelegate);
        }

        String title = getString(R.string.debug_HUD);
        ActionBarFactory.createBackTitle(this, title, actionBar);
    }


    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {
        PropertyKeys propertyKey = modelChangeEvent.propertyKey;
        
        // Keys are compared by reference against this model's own Property instances, so events
        // from any other property are ignored.
        if (propertyKey == this._model.trackingHudEnabled) {
            // The new value is unboxed, so it must be a non-null Boolean.
            boolean enabled = (Boolean)modelChangeEvent.newValue;
            setTrackingHUDStatus(enabled);

        } else if (propertyKey == this._model.requestHudEnabled) {
            boolean enabled = (Boolean)modelChangeEvent.newValue;
            setRequestHUDStatus(enabled);

        }
    }

    private void setTrackingHUDStatus(boolean trackingHudStatus) {
        _appConfigurationContext.setTrackingHudStatus(trackingHudStatus);
    }

    private void setRequestHUDStatus(boolean requestHudStatus) {
        _appConfigurationContext.setRequestHudStatus(requestHudStatus);
    }


    /**
     * Model that contains the context for all the UI in the HudDebug activity
     */
    public class HudModel extends BindingModel {
        /**
         * Public and final so the bound layout and modelChanged refer to the same Property objects
         * for the whole lifetime of the activity.
         */
        public final Property<Boolean> trackingHudEnabled = new Property<>("ENABLED_TRACKING_HUD", this);
        public final Property<Boolean> requestHudEnabled = new Property<>("ENABLED_REQUESTS_HUD", this);
        public HudModel() {
            super(false);
            tryInitValidation();
        }
    }
}

/*
 * Debug screen that shows card-reader simulation settings from the application configuration
 * context and writes them back when the user changes them. onCreate builds the layout through an
 * inflater whose factory binds views to a CardReaderDebugModel, loads the stored settings into
 * that model, and only then registers the activity as the model's listener. modelChanged maps each
 * changed property key to the matching configuration setter. The configuration context holds the
 * real state and the model is its on-screen copy.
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
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.Toaster;

public class CardReaderDebug extends PPHActivity<CardReaderDebug.CardReaderDebugModel> implements CommandContext, ModelEventListener {
    private CardReaderDebugModel _model;
    private View _layoutDelegate;
    private AppConfigurationContext _appConfigurationContext;
    /**
     * Battery level written as the override whenever the override toggle changes, whichever way it
     * is switched.
     */
    public static final int LOW_BATTERY_VALUE = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _model = new CardReaderDebugModel();
        // Cloning the inflater and installing this factory means every view inflated through
        // layoutInflater, including the content stub's layout below, is created by the factory
        // with _model and this activity as its command context.
        LayoutFactory layoutFactory = new LayoutFactory(_model, this);
        LayoutInflater layoutInflater =
                LayoutInflater.from(this).cloneInContext(this);
        layoutInflater.setFactory(layoutFactory);

        _layoutDelegate = layoutInflater.inflate(R.layout.layout_destination_page_template, null);
        setupActionBar();
        setContentView(_layoutDelegate);
        // The stub is looked up only after setContentView, because findViewById searches the
        // activity's content view.
        ViewStub contentStub =
                (ViewStub) findViewById(R.id.content_stub);
        contentStub.inflate(layoutInflater, R.layout.layout_card_reader_debug);
        initModel();
        // The listener is added after initModel so that copying stored values into the model does
        // not fire modelChanged and write them straight back.
        _model.addListener(this);
    }

    private void initModel() {

        _appConfigurationContext = MyApp.getApplicationServices().appConfigurationContext;

        boolean overrideBatteryEnabled = _appConfigurationContext.isCardReaderBatteryOverrideEnabled();
        _model.overrideBatteryEnabled.set(overrideBatteryEnabled);

        int cardReaderBatteryOverride = _appConfigurationContext.getCardReaderBatteryLevel();
        _model.overrideBattery.set(cardReaderBatteryOverride);

        boolean simulateCardReaderDisconnect = _appConfigurationContext.isCardReaderDisconnectSimulatedLater();
        _model.simulateDisconnectEnabled.set(simulateCardReaderDisconnect);

        _model.showEmvReaderSim.set(_appConfigurationContext.isEmvSimEnabled());
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // When the activity has no support action bar, a popup action bar built on the inflated
        // template stands in, so createBackTitle always receives one.
        actionBar = actionBar == null ? new PopupActionBar(_layoutDelegate) : actionBar;

        ActionBarFactory.createBackTitle(this, getString(R.string.debug_card_readers), actionBar);
    }

    @Override
    public void modelChanged(ModelChangeEvent propertyChanged) {
        PropertyKeys eventPropertyKey = propertyChanged.propertyKey;
        boolean boolValue;

        // Each toggle, on or off, also resets the stored level to LOW_BATTERY_VALUE, for example
        // 18, whatever level initModel loaded into overrideBattery.
        if (_model.overrideBatteryEnabled.equals(eventPropertyKey)) {
            boolValue = (Boolean) propertyChanged.newValue;
            _appConfigurationContext.setCardReaderBatteryOverrideStatus(boolValue);
            _appConfigurationContext.setCardReaderBatteryOverride(LOW_BATTERY_VALUE);
        } else if (_model.simulateDisconnectEnabled.equals(eventPropertyKey)) {
            boolValue = (Boolean) propertyChanged.newValue;
            _appConfigurationContext.setCardReaderDisconnectSimulatedLater(boolValue);
        } else if (_model.showEmvReaderSim.equals(eventPropertyKey)) {
            boolValue = (Boolean) propertyChanged.newValue;
            IMerchantService merchantService = MyApp.getDomainServices().merchantService;
            boolean merchantIsLoggedIn = merchantService.isMerchantLoggedIn();
            IMerchant activeUser =  merchantService.getActiveUser();
            // Because && short-circuits, the active user's features are read only when a merchant
            // is logged in. Otherwise, or when chip and PIN is unsupported, the simulator setting
            // is left as it was and a toast is shown instead.
            if (merchantIsLoggedIn && activeUser.getAvailableFeatures().supportsChipAndPin()) {
                _appConfigurationContext.setEmvSimulatorStatus(boolValue);
            } else {
                Toaster.shortToast("EMV reader not supported", this);
            }

        }
    }

    /**
     * Non-static inner model whose four properties mirror the configuration values loaded in
     * initModel. Each property is marked NotEmpty and registers itself with this model through the
     * this passed to its constructor.
     */
    public class CardReaderDebugModel extends BindingModel {

        @NotEmpty
        public final Property<Boolean> overrideBatteryEnabled = new Property<Boolean>("OVERRIDE_BATTERY_ENABLED", this);

        @NotEmpty
        public final Property<Boolean> simulateDisconnectEnabled = new Property<Boolean>("SIMULATE_DISCONNECT_ENABLED", this);

        @NotEmpty
        public final Property<Boolean> showEmvReaderSim = new Property<Boolean>("SHOW_EMV_READER_SIM", this);

        @NotEmpty
        public final Property<Integer> overrideBattery = new Property<Integer>("OVERRIDE_BATTERY", this);

        public CardReaderDebugModel() {
            // super(false) runs before the property fields are initialised, and tryInitValidation
            // runs after them, so it sees all four properties.
            super(false);
            tryInitValidation();
        }
    }

}

/*
 * Drives a debug overlay that simulates an EMV card reader, using the shared
 * AppConfigurationContext as the store for simulated reader state. When a model change reports the
 * EMV simulator variable, it shows or hides the overlay view according to the current setting. The
 * on...Selected handlers rewrite reader flags in the configuration and call the card reader
 * service. resetSettings restores the baseline: no update required, an override value of 70, and
 * the override turned off. It runs before a battery query on connect, after a disconnect, and
 * before the low-battery values are applied.
 */
package com.paypal.here.activities.hud;

import com.paypal.android.base.commons.app.ActivityLifecycleListenerAdapter;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.cardreader.ICardReaderService;

public class EmvHudPresenter extends ActivityLifecycleListenerAdapter implements CommandContext, ModelEventListener
{
    private final Model _model;
    private final EmvHudView _hudView;
    private final LayoutFactory _factory;
    private final AppConfigurationContext _appConfigurationContext;
    private final ICardReaderService _cardReaderService;

    public EmvHudPresenter(EmvHudView hudView, AppConfigurationContext appConfigurationContext, ICardReaderService cardReaderService) {
        this._hudView = hudView;
        this._appConfigurationContext = appConfigurationContext;
        this._cardReaderService = cardReaderService;
        _model = new Model();
        // The factory is bound to the private Model and to this presenter as its CommandContext,
        // and the same instance is handed to the view on every enable.
        _factory = new LayoutFactory(_model, this);
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        PropertyKeys propertyKey = event.propertyKey;

        // Only the EMV simulator key is acted on and every other property change is ignored. The
        // on/off state is read from the configuration, not from the event.
        if (AppConfigurationContext.Variables.EMV_SIMULATOR.equals(propertyKey)) {
            if (_appConfigurationContext.isEmvSimEnabled()) {
                _hudView.enable(_factory);
            } else {
                _hudView.disable();
            }
        }
    }

    public void onConnectSelected() {
        // If no connected EMV device data is present, a connection is requested with a null
        // argument. Otherwise the simulated settings are reset and a fresh battery status is
        // requested.
        if (_cardReaderService.getConnectedEmvDeviceData() == null) {
            _cardReaderService.connectToDevice(null);
        } else {
            resetSettings();
            _cardReaderService.getEmvBatteryStatus();
        }
    }

    /**
     * These values are the baseline that the low-battery handler overwrites and that connect and
     * disconnect restore.
     */
    private void resetSettings() {
        _appConfigurationContext.setReaderUpdateRequired(false);
        _appConfigurationContext.setCardReaderBatteryOverride(70);
        _appConfigurationContext.setCardReaderBatteryOverrideStatus(false);
    }

    public void onDisconnectSelected() {
        _cardReaderService.disconnectBluetoothReader();
        // The reset runs after the disconnect call, so the next connect starts from baseline
        // values.
        resetSettings();
    }

    public void onSoftwareUpdateSelected() {
        _appConfigurationContext.setReaderUpdateRequired(true);
    }

    public void onLowBatterySelected() {
        resetSettings();
        // Order matters here. resetSettings first sets the value to 70 and turns the override off.
        // These two lines then turn it on with 15, so the battery query below runs with the
        // override on at 15.
        _appConfigurationContext.setCardReaderBatteryOverrideStatus(true);
        _appConfigurationContext.setCardReaderBatteryOverride(15);
        _cardReaderService.getEmvBatteryStatus();
    }

    /**
     * This model declares no properties of its own and only serves as the binding model for the
     * LayoutFactory.
     */
    class Model extends BindingModel {
        private Model() {
        }
    }


}

/*
 * Implements CardReaderManager by forwarding each call to one of two managers, the emulator or the
 * real reader manager, chosen by the EMV simulator flag in the app configuration. It registers
 * itself as a model listener on that configuration. When the EMV_SIMULATOR property changes, it
 * removes the recorded listeners from the current manager, switches the delegate and re-adds them.
 * Each register and unregister call updates a local list as well as forwarding to the current
 * delegate, so listeners keep getting events across a switch.
 */
package com.paypal.here.services.cardreader;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DeviceCompatibility;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the {@link CardReaderManager} instances used by the app
 */
public class CardReaderManagerProxy implements ModelEventListener, CardReaderManager {


    private final EmulatorCardReaderManager _fakeCardReaderManager;

    /**
     * Listeners are recorded so they can be moved between managers. CopyOnWriteArrayList lets the
     * switch loops iterate while another thread registers or unregisters, without a
     * ConcurrentModificationException.
     */
    private final List<CardReaderListener> _cardReaderListeners = new CopyOnWriteArrayList<>();
    private final List<CardReaderConnectionListener> _cardReaderConnectionListeners = new CopyOnWriteArrayList<>();
    private final List<CardReaderBatteryListener> _cardReaderBatteryListeners = new CopyOnWriteArrayList<>();

    private final CardReaderManager _readerManager;
    private final AppConfigurationContext _appConfigurationContext;

    /**
     * This is the target of every forwarded call. modelChanged reassigns it, so it is not final,
     * and the code only ever assigns _fakeCardReaderManager or _readerManager.
     */
    private CardReaderManager _delegate;

    public CardReaderManagerProxy(EmulatorCardReaderManager fakeCardReaderManager, CardReaderManager cardReaderManager,
                                  AppConfigurationContext appConfigurationContext) {
        _fakeCardReaderManager = fakeCardReaderManager;
        _readerManager = cardReaderManager;
        _appConfigurationContext = appConfigurationContext;
        // The proxy starts on the manager that matches the current simulator setting.
        // A later EMV_SIMULATOR change switches it.
        _delegate = _appConfigurationContext.isEmvSimEnabled() ? _fakeCardReaderManager : _readerManager;
        // Registering here lets modelChanged follow simulator toggles for the life of the proxy.
        // No code in this class removes the registration.
        _appConfigurationContext.addListener(this);
    }

    @Override
    public List<CardReader> getAvailableReaders() {
        return _delegate.getAvailableReaders();
    }

    @Override
    public void waitForAuthorization() {
        _delegate.waitForAuthorization();
    }

    @Override
    public void cancelWaitForAuthorization() {
        _delegate.cancelWaitForAuthorization();
    }

    @Override
    public void registerCardReaderListener(CardReaderListener cardReaderListener) {
        // The listener is recorded before forwarding so a later manager switch can register it
        // again. Registering the same listener twice adds two entries, and both are registered
        // again on a switch.
        _cardReaderListeners.add(cardReaderListener);
        _delegate.registerCardReaderListener(cardReaderListener);
    }

    @Override
    public void registerCardReaderConnectionListener(CardReaderConnectionListener cardReaderConnectionListener) {
        _cardReaderConnectionListeners.add(cardReaderConnectionListener);
        _delegate.registerCardReaderConnectionListener(cardReaderConnectionListener);
    }

    @Override
    public void registerCardReaderBatteryListener(CardReaderBatteryListener cardReaderBatteryListener){
        _cardReaderBatteryListeners.add(cardReaderBatteryListener);
        _delegate.registerCardReaderBatteryListener(cardReaderBatteryListener);
    }

    @Override
    public void unregisterCardReaderListener(CardReaderListener cardReaderListener) {
        // List.remove drops only the first matching entry, so a listener registered twice stays
        // recorded once after one unregister.
        _cardReaderListeners.remove(cardReaderListener);
        _delegate.unregisterCardReaderListener(cardReaderListener);
    }

    @Override
    public void unregisterCardReaderConnectionListener(CardReaderConnectionListener cardReaderConnectionListener) {
        _cardReaderConnectionListeners.remove(cardReaderConnectionListener);
        _delegate.unregisterCardReaderConnectionListener(cardReaderConnectionListener);
    }

    @Override
    public void unregisterCardReaderBatteryListener(CardReaderBatteryListener cardReaderBatteryListener){
        _cardReaderBatteryListeners.remove(cardReaderBatteryListener);
        _delegate.unregisterCardReaderBatteryListener(cardReaderBatteryListener);
    }

    /**
     * Connection and update calls go to whichever manager is current when they are made. A later
     * switch does not move a pending handler to the new manager.
     */
    @Override
    public void connectToDevice(Activity a, BluetoothDevice device, DefaultResponseHandler<BluetoothDevice, PPError<CardReaderManager.ChipAndPinConnectionStatus>> response) {
        _delegate.connectToDevice(a, device, response);
    }

    @Override
    public void connectToDevice(BluetoothDevice device, ChipAndPinStatusUpdateHandler<CardReaderManager.ChipAndPinStatusResponse, PPError<CardReaderManager.ChipAndPinConnectionStatus>> listener) {
        _delegate.connectToDevice(device, listener);
    }

    @Override
    public void disconnectFromDevice(BluetoothDevice device) {
        _delegate.disconnectFromDevice(device);
    }

    @Override
    public void initiateSoftwareUpdate(BluetoothDevice device, ChipAndPinStatusUpdateHandler<CardReaderManager.ChipAndPinStatusResponse, PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus>> listener) {
        _delegate.initiateSoftwareUpdate(device, listener);
    }

    @Override
    public void initiateSoftwareUpdate(Activity a, BluetoothDevice device, DefaultResponseHandler<Boolean, PPError<CardReaderManager.ChipAndPinSoftwareUpdateStatus>> response) {
        _delegate.initiateSoftwareUpdate(a, device, response);
    }

    @Override
    public void cancelSoftwareUpdate() {
        _delegate.cancelSoftwareUpdate();
    }

    @Override
    public void getBatteryLevel() {
        _delegate.getBatteryLevel();
    }

    @Override
    public void providePaymentDecision(ChipAndPinDecisionEvent decision) {
        _delegate.providePaymentDecision(decision);
    }

    @Override
    public EMVDeviceData getEMVDeviceData() {
        return _delegate.getEMVDeviceData();
    }

    @Override
    public BeginMonitoringStatus startAudioJackMonitoring() {
        return _delegate.startAudioJackMonitoring();
    }

    @Override
    public void endAudioJackMonitoring() {
        _delegate.endAudioJackMonitoring();
    }

    @Override
    public void setActiveReader(CardReaderListener.ReaderTypes readerType) {
        _delegate.setActiveReader(readerType);
    }

    @Override
    public CardReaderListener.ReaderTypes getActiveReaderType() {
        return _delegate.getActiveReaderType();
    }

    @Override
    public CardReaderListener.ReaderConnectionTypes getActiveConnectedPort() {
        return _delegate.getActiveConnectedPort();
    }

    @Override
    public void emitCardReaderConnectedEvent() {
        _delegate.emitCardReaderConnectedEvent();
    }

    @Override
    public CardReaderSoftwareUpdateStatus getCardReaderSoftwareUpdateStatus() {
        return _delegate.getCardReaderSoftwareUpdateStatus();
    }

    @Override
    public DeviceCompatibility getDeviceCompatibilityModel() {
        return _delegate.getDeviceCompatibilityModel();
    }

    @Override
    public void modelChanged(ModelChangeEvent evt) {
        // Changes to any other configuration property are ignored.
        if (AppConfigurationContext.Variables.EMV_SIMULATOR.equals(evt.propertyKey)) {
            // Listeners must be removed while _delegate still points at the old manager. Doing
            // this after the switch would unregister them from the new manager and leave the old
            // one still calling them.
            unregisterListeners();

            // The flag is read again here rather than taken from the event. If the value did not
            // really change, the same listeners are removed from and re-added to the same manager.
            if (_appConfigurationContext.isEmvSimEnabled()) {
                _delegate = _fakeCardReaderManager;
            } else {
                _delegate = _readerManager;
            }

            // Listeners are re-added to the new delegate in the order they were first registered,
            // one listener type after another.
            restoreListeners();
        }
    }

    /**
     * Mirrors restoreListeners. Both must walk the same three lists so that no listener is left
     * registered on only one manager.
     */
    private void unregisterListeners() {
        for (CardReaderListener listener : _cardReaderListeners) {
            _delegate.unregisterCardReaderListener(listener);
        }

        for (CardReaderConnectionListener listener : _cardReaderConnectionListeners) {
            _delegate.unregisterCardReaderConnectionListener(listener);
        }

        for (CardReaderBatteryListener listener : _cardReaderBatteryListeners) {
            _delegate.unregisterCardReaderBatteryListener(listener);
        }
    }

    private void restoreListeners() {
        for (CardReaderListener listener : _cardReaderListeners) {
            _delegate.registerCardReaderListener(listener);
        }

        for (CardReaderConnectionListener listener : _cardReaderConnectionListeners) {
            _delegate.registerCardReaderConnectionListener(listener);
        }

        for (CardReaderBatteryListener listener : _cardReaderBatteryListeners) {
            _delegate.registerCardReaderBatteryListener(listener);
        }
    }
}

/*
 * Emulates a Bluetooth chip-and-pin reader whose behaviour is driven by flags in
 * AppConfigurationContext. The constructor registers the instance as a model listener, so later
 * configuration changes reach modelChanged. The emulated connection state lives in the connection
 * status of _emvDeviceData, and isEmvSimulatorConnected combines it with the simulator-enabled
 * flag. connectToDevice moves the reader to Connected, informs the handler and the connection
 * listeners, and keeps the handler so modelChanged can later report a required update through it.
 * Listener registration is recorded here and also forwarded to the real manager, so registered
 * listeners hear both emulated and real events.
 */
package com.paypal.here.services.cardreader;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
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
import com.paypal.merchant.sdk.readers.chipnpin.MiuraCardReaderCapabilities;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Emulates an EMV card reader manager.
 */
@SuppressWarnings("unchecked")
public class EmulatorCardReaderManager implements ModelEventListener, CardReaderManager {

    /**
     * Set by a simulated connectToDevice and cleared by disconnectFromDevice; modelChanged reports
     * a mandatory update through it.
     */
    private ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>> _handler;
    private final AppConfigurationContext _appConfigurationContext;
    /**
     * The real reader manager; every register and unregister call is forwarded to it, as is
     * emitCardReaderConnectedEvent.
     */
    private final CardReaderManager _delegate;

    /**
     * Emulated device data that starts Disconnected; its connection status is the emulator's only
     * record of being connected or needing an update.
     */
    private final MiuraMetaData _emvDeviceData = new MiuraMetaData("PayPal Gold",
            "123456789",
            "M000-TESTOS-7-10",
            "M000-MPI-1-28",
            TerminalStatusListener.P2PEStatus.SRED_READY,
            new ArrayList<>(),
            70,
            CardReaderBatteryListener.CardReaderBatteryEvents.OnBattery, true) {{
        setConnectionStatus(CardReaderListener.EMVConnectionStatus.Disconnected);
        // what the payment screen reads of a reader: an M000's default capabilities
        setReaderCapabilities(new MiuraCardReaderCapabilities("M000", null));
    }};
    /**
     * Copy-on-write lists let a listener unregister while one of the notification loops below is
     * iterating, without a ConcurrentModificationException.
     */
    private final List<CardReaderListener> _cardReaderListeners = new CopyOnWriteArrayList<CardReaderListener>();
    private final List<CardReaderConnectionListener> _cardReaderConnectionListeners = new CopyOnWriteArrayList<CardReaderConnectionListener>();
    private final List<CardReaderBatteryListener> _cardReaderBatteryListeners = new CopyOnWriteArrayList<CardReaderBatteryListener>();

    /**
     * Starts as NoReader and changes only through setActiveReader.
     */
    private CardReaderListener.ReaderTypes readerType = CardReaderListener.ReaderTypes.NoReader;

    public EmulatorCardReaderManager(AppConfigurationContext appConfigurationContext, CardReaderManager cardReaderManager) {
        _appConfigurationContext = appConfigurationContext;
        _delegate = cardReaderManager;
        // Registers this instance, so modelChanged receives the battery-level and update-required
        // changes.
        appConfigurationContext.addListener(this);
    }

    /**
     * This overload and the other empty overrides are no-ops, so callers of them get no callback.
     */
    @Override
    public void connectToDevice(Activity activity, BluetoothDevice device, DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> handler) {

    }

    @Override
    public void initiateSoftwareUpdate(Activity activity, BluetoothDevice device, DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> handler) {

    }

    /**
     * As the SDK's readers do, a change of the active reader is announced to the connection
     * listeners.
     */
    @Override
    public void setActiveReader(CardReaderListener.ReaderTypes reader) {
        // Listeners hear only a real change: setting the same type twice notifies them once.
        if (readerType != reader) {
            readerType = reader;
            for (CardReaderConnectionListener listener : _cardReaderConnectionListeners) {
                listener.onActiveReaderChanged(reader);
            }
        }
    }

    @Override
    public CardReaderListener.ReaderTypes getActiveReaderType() {
        return readerType;
    }

    @Override
    public List<CardReader> getAvailableReaders() {
        final List<CardReader> result = new ArrayList<CardReader>();
        // The list holds either nothing or one chip-and-pin reader, depending on the simulator
        // being enabled and in a connected or update state.
        if (isEmvSimulatorConnected()) {
            result.add(new CardReader() {
                @Override
                public String getName() {
                    return "PayPal 311";
                }

                @Override
                public CardReaderListener.ReaderTypes getReaderType() {
                    return CardReaderListener.ReaderTypes.ChipAndPinReader;
                }
            });
        }
        return result;
    }

    @Override
    public void waitForAuthorization() {

    }

    @Override
    public void cancelWaitForAuthorization() {

    }

    @Override
    public void registerCardReaderListener(CardReaderListener listener) {
        // Both the local list and the delegate get the listener; a listener registered twice is
        // notified twice by the loops here, and each remove drops only one occurrence.
        _cardReaderListeners.add(listener);
        _delegate.registerCardReaderListener(listener);
    }

    @Override
    public void registerCardReaderConnectionListener(CardReaderConnectionListener listener) {
        _cardReaderConnectionListeners.add(listener);
        _delegate.registerCardReaderConnectionListener(listener);
    }

    @Override
    public void registerCardReaderBatteryListener(CardReaderBatteryListener listener) {
        _cardReaderBatteryListeners.add(listener);
        _delegate.registerCardReaderBatteryListener(listener);
    }

    @Override
    public void unregisterCardReaderListener(CardReaderListener listener) {
        _cardReaderListeners.remove(listener);
        _delegate.unregisterCardReaderListener(listener);
    }

    @Override
    public void unregisterCardReaderConnectionListener(CardReaderConnectionListener listener) {
        _cardReaderConnectionListeners.remove(listener);
        _delegate.unregisterCardReaderConnectionListener(listener);
    }

    @Override
    public void unregisterCardReaderBatteryListener(CardReaderBatteryListener listener) {
        _cardReaderBatteryListeners.remove(listener);
        _delegate.unregisterCardReaderBatteryListener(listener);
    }

    @Override
    public void connectToDevice(BluetoothDevice device, ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>> handler) {
        // With the simulator disabled, nothing happens: the handler is never called and no
        // listener is notified.
        if (_appConfigurationContext.isEmvSimEnabled()) {
            simulateEmvConnectEvent();
            // The handler gets TerminalInfoAvailable with a null response before the connection
            // listeners hear onPaymentReaderConnected.
            handler.onStatusUpdated(null, new PPError<ChipAndPinConnectionStatus>(ChipAndPinConnectionStatus.TerminalInfoAvailable));
            // Kept so that a later update-required change in modelChanged can complete this same
            // handler.
            _handler = handler;

            for (CardReaderConnectionListener listener : _cardReaderConnectionListeners)
            {
                listener.onPaymentReaderConnected(CardReaderListener.ReaderTypes.ChipAndPinReader, CardReaderListener.ReaderConnectionTypes.Bluetooth);
            }
        }
    }

    private void simulateEmvConnectEvent() {
        _emvDeviceData.setConnectionStatus(CardReaderListener.EMVConnectionStatus.Connected);
    }

    @Override
    public void disconnectFromDevice(BluetoothDevice device) {
        // The device argument is ignored, and the call acts only while the emulator counts as
        // connected, including the two update states.
        if (isEmvSimulatorConnected()) {
            _emvDeviceData.setConnectionStatus(CardReaderListener.EMVConnectionStatus.Disconnected);
            _handler = null;
            for (CardReaderConnectionListener listener : _cardReaderConnectionListeners) {
                listener.onPaymentReaderDisconnected(CardReaderListener.ReaderTypes.ChipAndPinReader);
            }
        }
    }

    @Override
    public void initiateSoftwareUpdate(BluetoothDevice device, ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinSoftwareUpdateStatus>> handler) {

    }

    @Override
    public void cancelSoftwareUpdate() {

    }

    @Override
    public void getBatteryLevel() {
        if (isEmvSimulatorConnected()) {
            // The event is always OnBattery, and the level travels as text in the error's message
            // argument, read from the device data when this is called.
            PPError<CardReaderBatteryListener.CardReaderBatteryEvents> error = new PPError<CardReaderBatteryListener.CardReaderBatteryEvents>(CardReaderBatteryListener.CardReaderBatteryEvents.OnBattery, String.valueOf(_emvDeviceData.getLastKnownBatteryLevel()));
            for (CardReaderBatteryListener listener : _cardReaderBatteryListeners) {
                listener.onBatteryEvent(error);
            }
        }
    }

    @Override
    public void providePaymentDecision(ChipAndPinDecisionEvent decisionEvent) {

    }

    @Override
    public EMVDeviceData getEMVDeviceData() {
        // Returns null when the simulator is disabled or not connected, so callers must handle a
        // missing device.
        return isEmvSimulatorConnected() ? _emvDeviceData : null;
    }

    @Override
    public BeginMonitoringStatus startAudioJackMonitoring() {
        return BeginMonitoringStatus.Success;
    }

    @Override
    public void endAudioJackMonitoring() {

    }

    @Override
    public CardReaderListener.ReaderConnectionTypes getActiveConnectedPort() {
        // Depends only on the simulator flag and not on connection status, so Bluetooth is
        // reported even before connectToDevice.
        return _appConfigurationContext.isEmvSimEnabled() ? CardReaderListener.ReaderConnectionTypes.Bluetooth : null;
    }

    /**
     * Delegates to the real card reader manager implementation.
     */
    @Override
    public void emitCardReaderConnectedEvent() {
        _delegate.emitCardReaderConnectedEvent();
    }

    private boolean isEmvSimulatorConnected() {
        CardReaderListener.EMVConnectionStatus status = _emvDeviceData.getConnectionStatus();
        // The update states count as connected, so a reader flagged MandatoryUpdate still reports
        // battery, device data and a reader in the list.
        return _appConfigurationContext.isEmvSimEnabled() && (status.equals(CardReaderListener.EMVConnectionStatus.Connected)
                || status.equals(CardReaderListener.EMVConnectionStatus.MandatoryUpdate)
                || status.equals(CardReaderListener.EMVConnectionStatus.OptionalUpdate));
    }

    @Override
    public CardReaderSoftwareUpdateStatus getCardReaderSoftwareUpdateStatus() {
        // For example, with the simulator enabled and status OptionalUpdate the result is
        // OptionalUpdateRequired; with the simulator disabled it is UpdateStatusNotAvailable
        // whatever the status.
        return isEmvSimulatorConnected() ?
                _emvDeviceData.getConnectionStatus() == CardReaderListener.EMVConnectionStatus.MandatoryUpdate ?
                        CardReaderSoftwareUpdateStatus.MandatoryUpdateRequired :
                        _emvDeviceData.getConnectionStatus() == CardReaderListener.EMVConnectionStatus.OptionalUpdate ?
                                CardReaderSoftwareUpdateStatus.OptionalUpdateRequired :
                                CardReaderSoftwareUpdateStatus.NoUpdateRequired
                :
                CardReaderSoftwareUpdateStatus.UpdateStatusNotAvailable;
    }

    @Override
    public DeviceCompatibility getDeviceCompatibilityModel() {
        return null;
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {
        PropertyKeys key = modelChangeEvent.propertyKey;
        // A battery change that arrives while disconnected is dropped; connecting later does not
        // copy the configured level into the device data.
        if (AppConfigurationContext.Variables.BATTERY_LEVEL.equals(key) && isEmvSimulatorConnected()) {
            _emvDeviceData.setLastKnownBatteryLevel(_appConfigurationContext.getCardReaderBatteryLevel());
        } else if (AppConfigurationContext.Variables.SIMULATE_READER_UPDATE_REQUIRED.equals(key) && isEmvSimulatorConnected()) {
            // The mandatory-update flag on the device data is cleared first; the required state is
            // then expressed only through the connection status.
            _emvDeviceData.setMandatoryUpdate(false);
            if (_appConfigurationContext.isReaderUpdateRequired()) {
                _emvDeviceData.setConnectionStatus(CardReaderListener.EMVConnectionStatus.MandatoryUpdate);
                // The handler stored by connectToDevice is completed with
                // ErrorSoftwareUpdateRequired and a null response.
                PPError<ChipAndPinConnectionStatus> status = new PPError<ChipAndPinConnectionStatus>(ChipAndPinConnectionStatus.ErrorSoftwareUpdateRequired, String.valueOf(100));
                _handler.onCompleted(null, status);
            } else {
                // Turning the flag off returns the reader to plain Connected, and
                // getCardReaderSoftwareUpdateStatus then gives NoUpdateRequired.
                _emvDeviceData.setConnectionStatus(CardReaderListener.EMVConnectionStatus.Connected);
            }
        }
    }
}

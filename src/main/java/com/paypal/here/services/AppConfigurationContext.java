/*
 * Holds app-wide settings, mostly on/off switches, as context variables kept in the repository
 * passed to the constructor, plus two values held only in fields. Each variable is created once,
 * under the name of a Variables constant and with a value of a fixed type, and each getter casts
 * that value back to that type. Setters differ in whether they call save and whether they notify
 * listeners with a ModelChangeEvent keyed by the matching Variables constant, so check the setter
 * before relying on either.
 */
package com.paypal.here.services;

import com.paypal.android.base.commons.context.ContextVariable;
import com.paypal.android.base.commons.context.ContextVariableRepository;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventType;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.here.commons.Constants;
import com.paypal.here.communication.data.remoteinstructions.RemoteInstructionsDTO;
import com.paypal.here.services.printing.PrintingService;

/**
 * Central class for storing the configuration for the application across all
 * users.
 *
 */
public class AppConfigurationContext extends com.paypal.merchantcore.services.AppConfigurationContext {

    /**
     * Each constant's name() is the name handed to newVariable in the constructor, and the
     * constants also serve as the property keys of the change events sent to listeners.
     */
    public enum Variables implements PropertyKeys {
        REQUEST_CAPTURE_STATUS,
        DEBUG_PASSWORD,
        TRACKING_REQUEST_STATUS,
        BATTERY_LEVEL,
        REMOTE_INSTR_DIALOG,
        TRACKING_HUD_STATUS,
        REQUEST_HUD_STATUS,
        PRINTER_SIMULATOR,
        EMV_SIMULATOR,
        IGNORE_BLUETOOTH_STATUS,
        BATTERY_LEVEL_OVERRIDE,
        DOWNLOAD_DEBUG_FLAGS,
        SIMULATE_READER_DISCONNECT_IN_FUTURE,
        SIMULATE_READER_DISCONNECT_NOW,
        SIMULATE_READER_UPDATE_REQUIRED,
        DISCONNECT_INTERVAL,
        SOFTWARE_UPDATE_CHECK,
        EMV_TIPS;
    }

    private final ContextVariable _requestCapture;

    /**
     * Kept only in this field, not in a context variable, so it is neither saved nor part of any
     * change event.
     */
    private RemoteInstructionsDTO _remoteInstructions;

    /**
     * Like _remoteInstructions, this lives only in memory for the life of this object.
     */
    private Constants.LOGIN_METHODS _authenticationOverride;

    /**
     * Created in a field initializer, which runs after the superclass constructor and before the
     * constructor body, unlike the variables below.
     */
    public final ContextVariable debugPassword = newVariable(Variables.DEBUG_PASSWORD.name(), "", String.class);

    private final ContextVariable _trackingRequests;
    private final ContextVariable _remoteInstructionsDialogShown;

    private final ContextVariable _ignoreBluetoothStatus;

    private final ContextVariable _trackingHudStatus;
    private final ContextVariable _requestHudStatus;
    private final ContextVariable _printerSimulator;
    private final ContextVariable _emvBatteryOverride;

    /* the boolean indicates whether a reader software update is simulated as required */
    private final ContextVariable _simulateSoftwareUpdatesRequired;
    private final ContextVariable _emvSimulator;
    private final ContextVariable _simulateEmvReaderDisconnectNow;
    private final ContextVariable _simulateEmvReaderDisconnectInFuture;

    private final ContextVariable _emvBatteryValue;
    private ContextVariable _isSoftwareUpdateCheckEnabled;

    private final ContextVariable _disconnectTimerInterval;

    public AppConfigurationContext(ContextVariableRepository repository) {
        super(repository);

        // Only this variable and _trackingRequests are saved right after creation; the others are
        // written only when a setter calls save on them.
        _requestCapture = newVariable(Variables.REQUEST_CAPTURE_STATUS.name(), false, Boolean.class);
        save(_requestCapture);

        _trackingRequests = newVariable(Variables.TRACKING_REQUEST_STATUS.name(), false, Boolean.class);
        save(_trackingRequests);

        _remoteInstructionsDialogShown = newVariable(Variables.REMOTE_INSTR_DIALOG.name(), false, Boolean.class);

        _ignoreBluetoothStatus = newVariable(Variables.IGNORE_BLUETOOTH_STATUS.name(), false, Boolean.class);

        _trackingHudStatus = newVariable(Variables.TRACKING_HUD_STATUS.name(), false, Boolean.class);

        _requestHudStatus = newVariable(Variables.REQUEST_HUD_STATUS.name(), false, Boolean.class);

        // The printer simulator is kept as an enum constant's name, starting from NONE, and
        // getPrinterType turns it back into the enum.
        _printerSimulator = newVariable(Variables.PRINTER_SIMULATOR.name(), PrintingService.PrinterType.NONE.name(), String.class);

        _emvBatteryOverride = newVariable(Variables.BATTERY_LEVEL_OVERRIDE.name(), false, Boolean.class);

        _simulateSoftwareUpdatesRequired = newVariable(Variables.SIMULATE_READER_UPDATE_REQUIRED.name(), false, Boolean.class);

        _emvSimulator = newVariable(Variables.EMV_SIMULATOR.name(), false, Boolean.class);

        _simulateEmvReaderDisconnectNow = newVariable(Variables.SIMULATE_READER_DISCONNECT_NOW.name(), false, Boolean.class);

        _simulateEmvReaderDisconnectInFuture = newVariable(Variables.SIMULATE_READER_DISCONNECT_IN_FUTURE.name(), false, Boolean.class);

        _emvBatteryValue = newVariable(Variables.BATTERY_LEVEL.name(), -1, Integer.class);

        _isSoftwareUpdateCheckEnabled = newVariable(Variables.SOFTWARE_UPDATE_CHECK.name(), false,Boolean.class);

        // The two Integer variables are created with -1 and 20; their getters cast back to
        // Integer, so the stored value must stay an Integer or the cast throws ClassCastException.
        _disconnectTimerInterval = newVariable(Variables.DISCONNECT_INTERVAL.name(), 20, Integer.class);

        this.setResponseType("MerchantInitialize", "US");

    }

    public boolean getRequestCaptureStatus() {
        // The Boolean is unboxed on return, as in the other boolean getters, so a null value would
        // throw NullPointerException here.
        return (Boolean) _requestCapture.getValue();
    }

    /**
     * Saves the value but sends no change event, unlike setTrackingRequestsStatus below.
     */
    public void setScreenCaptureStatus(boolean isEnabled) {
        _requestCapture.setValue(isEnabled);
        save(_requestCapture);
    }

    public void setTrackingRequestsStatus(boolean enabled) {
        _trackingRequests.setValue(enabled);
        save(_trackingRequests);
        // Notification comes after setValue, so a listener calling isTrackingEnabled during the
        // event already sees the new value.
        notifyListeners(new ModelChangeEvent(this, Variables.TRACKING_REQUEST_STATUS, _trackingRequests.getValue(), true, ModelEventType.CHANGED));
    }

    public int getDisconnectInterval() {
        return (Integer) _disconnectTimerInterval.getValue();
    }

    /**
     * No range check: any int, including zero or a negative value, is stored, saved and broadcast.
     */
    public void setDisconnectTimerInterval(int val){
        _disconnectTimerInterval.setValue(val);
        save(_disconnectTimerInterval);
        notifyListeners(new ModelChangeEvent(this, Variables.DISCONNECT_INTERVAL, _disconnectTimerInterval.getValue(), val, ModelEventType.CHANGED));
            
    }    

    public boolean isCardReaderBatteryOverrideEnabled() {
        return (Boolean) _emvBatteryOverride.getValue();
    }

    public void setCardReaderBatteryOverrideStatus(boolean isEnabled) {
        _emvBatteryOverride.setValue(isEnabled);
        save(_emvBatteryOverride);
        notifyListeners(new ModelChangeEvent(this, Variables.BATTERY_LEVEL_OVERRIDE, _emvBatteryOverride.getValue(), true, ModelEventType.CHANGED));
    }

    public boolean isCardReaderDisconnectSimulatedNow() {
        return (Boolean) _simulateEmvReaderDisconnectNow.getValue();
    }

    public void setCardReaderDisconnectSimulatedNow(boolean isEnabled) {
        _simulateEmvReaderDisconnectNow.setValue(isEnabled);
        save(_simulateEmvReaderDisconnectNow);
        notifyListeners(new ModelChangeEvent(this, Variables.SIMULATE_READER_DISCONNECT_NOW, _simulateEmvReaderDisconnectNow.getValue(), true, ModelEventType.CHANGED));
    }

    public boolean isSoftwareUpdateRepoCheckEnabled() {
        return (Boolean) _isSoftwareUpdateCheckEnabled.getValue();
    }

    public void setIsSoftwareUpdateCheckEnabled(boolean isEnabled) {
        _isSoftwareUpdateCheckEnabled.setValue(isEnabled);
        save(_isSoftwareUpdateCheckEnabled);
        notifyListeners(new ModelChangeEvent(this, Variables.SOFTWARE_UPDATE_CHECK, _isSoftwareUpdateCheckEnabled.getValue(), !isEnabled, ModelEventType.CHANGED));
    }

    public boolean isCardReaderDisconnectSimulatedLater() {
        return (Boolean) _simulateEmvReaderDisconnectInFuture.getValue();
    }

    public void setCardReaderDisconnectSimulatedLater(boolean isEnabled) {
        _simulateEmvReaderDisconnectInFuture.setValue(isEnabled);
        save(_simulateEmvReaderDisconnectInFuture);
        notifyListeners(new ModelChangeEvent(this, Variables.SIMULATE_READER_DISCONNECT_IN_FUTURE, _simulateEmvReaderDisconnectInFuture.getValue(), isEnabled, ModelEventType.CHANGED));
    }

    public int getCardReaderBatteryLevel() {
        return (Integer) _emvBatteryValue.getValue();
    }

    /**
     * Stores only the level; the override flag is a separate variable changed by
     * setCardReaderBatteryOverrideStatus.
     */
    public void setCardReaderBatteryOverride(int level) {
        _emvBatteryValue.setValue(level);
        save(_emvBatteryValue);
        notifyListeners(new ModelChangeEvent(this, Variables.BATTERY_LEVEL, _emvBatteryValue.getValue(), level, ModelEventType.CHANGED));
    }

    public boolean isTrackingEnabled() {
        return (Boolean) _trackingRequests.getValue();
    }

    /**
     * Checks if the printer simulation setting is enabled.
     *
     * @return true if the simulation is on, false otherwise.
     */
    public boolean isPrinterSimulatorEnabled() {
        final PrintingService.PrinterType printerSimulationType = getPrinterType();
        // Any type other than NONE counts as on, so passing a type other than INCROSS to
        // setPrinterSimulator also makes this return true.
        return !PrintingService.PrinterType.NONE.equals(printerSimulationType);
    }

    public PrintingService.PrinterType getPrinterType() {
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // PrinterType constant.
        return PrintingService.PrinterType.valueOf((String) _printerSimulator.getValue());
    }

    /**
     * The setting holds a printer type's name: on is the text printer (INCROSS), off is NONE.
     */
    public void setPrinterSimulatorStatus(boolean isEnabled) {
        setPrinterSimulator(isEnabled ? PrintingService.PrinterType.INCROSS : PrintingService.PrinterType.NONE);
    }

    public void setPrinterSimulator(PrintingService.PrinterType type) {
        // Unlike most setters here, this one neither calls save nor notifies listeners; a null
        // type throws NullPointerException on name().
        _printerSimulator.setValue(type.name());
    }

    public void setIgnoreBluetoothStatus(boolean status) {
        // Changes the value only, with no save and no change event.
        _ignoreBluetoothStatus.setValue(status);
    }

    public boolean isBluetoothStatusIgnored() {
        return (Boolean) _ignoreBluetoothStatus.getValue();
    }

    public RemoteInstructionsDTO getRemoteInstructions() {
        return _remoteInstructions;
    }

    public void setRemoteInstructions(RemoteInstructionsDTO remoteInstructions) {
        // Plain field assignment; passing null clears it, and getRemoteInstructions then returns
        // null.
        _remoteInstructions = remoteInstructions;
    }

    public void setRemoteInstructionsDialogShown() {
        // One-way: no method here sets the flag back to false, so after this call
        // showRemoteInstructionsDialog returns false for this object.
        _remoteInstructionsDialogShown.setValue(true);
    }

    public boolean showRemoteInstructionsDialog() {
        // True while the flag is still false, that is, until setRemoteInstructionsDialogShown has
        // been called.
        return (Boolean) _remoteInstructionsDialogShown.getValue() == false;
    }

    public void setTrackingHudStatus(boolean val) {
        _trackingHudStatus.setValue(val);
        save(_trackingHudStatus);
        notifyListeners(new ModelChangeEvent(this, Variables.TRACKING_HUD_STATUS, _trackingHudStatus.getValue(), val, ModelEventType.CHANGED));
    }

    public boolean isTrackingHudEnabled() {
        return (Boolean) _trackingHudStatus.getValue();
    }

    public void setRequestHudStatus(boolean val) {
        _requestHudStatus.setValue(val);
        save(_requestHudStatus);
        notifyListeners(new ModelChangeEvent(this, Variables.REQUEST_HUD_STATUS, _requestHudStatus.getValue(), val, ModelEventType.CHANGED));
    }

    public boolean isEmvSimEnabled() {
        return (Boolean) _emvSimulator.getValue();
    }

    public void setEmvSimulatorStatus(boolean val) {
        // Notifies listeners but does not call save, unlike setTrackingHudStatus and
        // setRequestHudStatus.
        _emvSimulator.setValue(val);
        notifyListeners(new ModelChangeEvent(this, Variables.EMV_SIMULATOR, _emvSimulator.getValue(), true, ModelEventType.CHANGED));
    }

    public boolean isReaderUpdateRequired() {
        return (Boolean) _simulateSoftwareUpdatesRequired.getValue();
    }

    public void setReaderUpdateRequired(boolean val) {
        // Like setEmvSimulatorStatus, this notifies listeners without calling save.
        _simulateSoftwareUpdatesRequired.setValue(val);
        notifyListeners(new ModelChangeEvent(this, Variables.SIMULATE_READER_UPDATE_REQUIRED, _simulateSoftwareUpdatesRequired.getValue(), true, ModelEventType.CHANGED));
    }

    public boolean isRequestHudEnabled() {
        return (Boolean) _requestHudStatus.getValue();
    }

    public Constants.LOGIN_METHODS getAuthenticationOverride() {
        return _authenticationOverride;
    }

    public void setAuthenticationOverride(Constants.LOGIN_METHODS authenticationOverride) {
        // Held only in memory; getAuthenticationOverride returns null until this is called.
        _authenticationOverride = authenticationOverride;
    }
}

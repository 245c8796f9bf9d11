package com.paypal.here.activities.cardreader.devicesummary;

import android.bluetooth.BluetoothDevice;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.commons.CardReaderSoftwareUpdateStatus;
import com.paypal.here.commons.ConnectedDeviceFamily;
import com.paypal.here.services.cardreader.CardReaderNameGenerator;
import com.paypal.here.services.cardreader.CardReaderUpdateListener;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.cardreader.PPHCardReaderService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.SDKCore;

import java.util.List;

/**
 * This Presenter handles the logic to display the stats for the connected EMV card reader
 */
public class EmvCardReaderSummaryPresenter extends CardReaderSummaryPresenter implements CardReaderSummary.EMVPresenter {

  static final String LOG_TAG = EmvCardReaderSummaryPresenter.class.getSimpleName();

  /**
   * Set by the install tap and consumed by the next battery reading. When a Bluetooth reader and
   * its device data are available, that is the cached level read at once in refreshBatteryStatus;
   * otherwise it stays set until a battery event arrives.
   */
  private boolean _requestBatteryLevelForSWUpdate = false;

  public EmvCardReaderSummaryPresenter
      (
          CardReaderSummaryModel model,
          CardReaderSummary.View view,
          CardReaderSummary.Controller controller,
          ICardReaderService service,
          IMerchantService merchantService,
          TrackingServiceDispatcher trackingDispatcher
      ) {
    super(model, view, controller, service, merchantService, trackingDispatcher);
  }

  /**
   * Returns true when no paired reader exists, so callers skip any work that reads the first
   * paired reader. On a tablet it only navigates when no audio reader is available, but it still
   * returns true.
   */
  private boolean goToHowToConnectIfNonePaired() {
    boolean redirected = false;
    if(_cardReaderService.getPPHPairedBluetoothReaders().isEmpty()) {
      if (MyApp.isTablet()) {
        if (!_cardReaderService.isAudioReaderAvailable()) {
          _controller.goToHowToConnect();
        }
        redirected = true;
      } else {
        _controller.goToCardReaderList();
        redirected = true;
      }
    }
    return redirected;
  }

  /**
   * Registers the listeners and updates the model, unless no reader is paired
   */
  @Override
  public void onResume() {
    // updateModel reads the first entry of the paired reader list, so it must not run when that
    // list is empty.
    if (!goToHowToConnectIfNonePaired()) {
      _cardReaderService.registerCardReaderConnectionListener(_cardReaderListener);
      _cardReaderService.registerCardReaderBatteryListener(_cardReaderListener);
      _cardReaderService.registerCardReaderUpdateListener(_cardReaderListener);
      updateModel();
    }
  }

  @Override
  public void onPause() {
    // Removal runs even when onResume skipped registration, so the service must accept removing
    // listeners that were never registered.
    _cardReaderService.removeCardReaderConnectionListener(_cardReaderListener);
    _cardReaderService.removeCardReaderBatteryListener(_cardReaderListener);
    _cardReaderService.removeCardReaderUpdateListener(_cardReaderListener);
  }

  @Override
  boolean isEMVSummary() {
    return true;
  }

  /**
   * Called after the view is initalized
   */
  @Override
  public void onViewInitialized() {
    _view.setupForEMV();
    checkSoftwareUpdateRepo();
  }

  /**
   * update the Model with service data
   */
  private void updateModel() {
    updateDeviceName();
    setTerminalSoftwareVersion();
    updateConnectionStatus();
    refreshBatteryStatus();
  }

  /**
   * Fetch the latest Connection Status to show to the user
   */
  private void updateConnectionStatus() {
    CardReaderSoftwareUpdateStatus status = _cardReaderService.getLastKnownBluetoothConnectionStatus();
    // A null status keeps the previous model value.
    if (status != null) {
      _model.connectionStatus.set(status);
    }
  }

  /**
   * Get the last known battery level and request a new battery status
   */
  private void refreshBatteryStatus() {
    if(_cardReaderService.isBluetoothReaderAvailable()) {
      EMVDeviceData emvDeviceData = _cardReaderService.getConnectedEmvDeviceData();
      if (emvDeviceData != null) {
        updateBatteryLevelStatus(_cardReaderService.getLastBatteryStatus(), emvDeviceData.getLastKnownBatteryLevel());
      }

      // request for the battery status to update in case we have not received an update
      _cardReaderService.getEmvBatteryStatus();
    }
  }

  //////////////////////////////////////////////////////
  //////////// Events from the view //////////////////
  ////////////////////////////////////////////////////
  public void onConnectionTipsTapped() {
    String countryCode = _merchantService.getActiveUser().getCountry().getCode();

    _controller.goToConnectionTips("emv",
        _cardReaderService.getConnectedEmvDeviceType().equals(ConnectedDeviceFamily.M010) ?
            CardReaderNameGenerator.getBlackEMVReaderName(countryCode) :
            CardReaderNameGenerator.getWhiteEMVReaderName(countryCode));
  }

  /**
   * The request just queues up the battery level request, once it return we check to see that are not in an update state
   * and begin that update process
   */
  @Override
  public void onInstallUpdatesTapped() {
    // The chip reader is made active before the battery check, so it is active whether or not the
    // update goes ahead.
    _cardReaderService.setActiveReader(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.ChipAndPinReader);
    Logging.i(Logging.LOG_PREFIX, "Start Upgrade. Check Battery level first!");
    _requestBatteryLevelForSWUpdate = true;
    refreshBatteryStatus();
  }

  /**
   * Shows the software update stage in use when the repo check is enabled.
   */
  public void checkSoftwareUpdateRepo() {
    if(MyApp.getApplicationServices().appConfigurationContext.isSoftwareUpdateRepoCheckEnabled()){
      _view.showDebugSoftwareUpdateRepo(SDKCore.getEMVConfigStage());
    }
  }

  public void onDisconnectCardReaderTapped() {
    _cardReaderService.disableSessionAutoConnect();
    _cardReaderService.disconnectBluetoothReader();
    onBluetoothReaderDisconnected();
  }

  public void onConnectCardReaderTapped() {
    List<BluetoothDevice> pairedBluetoothReaders = _cardReaderService.getPPHPairedBluetoothReaders();
    if(!pairedBluetoothReaders.isEmpty()) {
      if(StringUtils.isNotEmpty(_model.deviceName.value())){
        for(final BluetoothDevice bluetoothDevice : pairedBluetoothReaders) {
          // Names are matched ignoring case. Every paired device whose name matches gets a connect
          // request.
          if(bluetoothDevice.getName().equalsIgnoreCase(_model.deviceName.value())){
            _view.showConnectingToCardReader(bluetoothDevice.getName());
            _cardReaderService.enableSessionAutoConnect();
            _cardReaderService.connectToDevice(bluetoothDevice);
          }
        }
      }
    }
  }

  /**
   * Set the software version using MPIVersion and OSVersion from EmvDeviceData
   */
  public void setTerminalSoftwareVersion() {
    if(_cardReaderService.getConnectedEmvDeviceData() != null) {
      EMVDeviceData emvDeviceData = _cardReaderService.getConnectedEmvDeviceData();
      _model.OSVersion.set(emvDeviceData.getOSVersion());
      _model.MPIVersion.set(emvDeviceData.getFirmwareVersion());
      _view.updateSoftwareInfo();
    }
  }

  /////////////////////////////////////////////////////////
  /////////////// Service and Model Calls ////////////////
  ///////////////////////////////////////////////////////
  @Override
  public void modelChanged(ModelChangeEvent ev) {
    // Changes that arrive before the view is initialized are ignored here and are not replayed
    // later.
    if(ev.propertyKey.equals(_model.connectionStatus) && _view.isInitialized()) {
      handleConnectionStatusChange(_model.connectionStatus.value());
    } else if (ev.propertyKey.equals(_model.batteryLevel) && _view.isInitialized()) {
      // Only an offered update needs the low battery check again when the level changes.
      if (CardReaderSoftwareUpdateStatus.OPTIONAL_UPDATE == _model.connectionStatus.value()
          || CardReaderSoftwareUpdateStatus.UPGRADE_REQUIRED == _model.connectionStatus.value()) {
        conditionallyShowBatteryTooLowForUpdate();
      }
      _view.updateBattery();
    }
  }

  private void setConnectedState() {
    showLastConnectedCardReaderImage();
    updateDeviceName();

    _view.displayEMVConnectedNoUpdate();
    updateActivateButton();
  }

  public void onActivateCardReaderTapped() {
    if(_cardReaderService.isBluetoothReaderAvailable()) {
      _cardReaderService.setActiveReader(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.ChipAndPinReader);
    }
  }

  /**
   * Handles display changes based on update status
   * @param status
   */
  private void handleConnectionStatusChange(CardReaderSoftwareUpdateStatus status) {
    // Hidden first, then shown again by updateActivateButton for the two update states.
    // NOT_CONNECTED and NO_UPDATE rely on the view's own display methods.
    _view.hideActivateButton();
    if(status != null) {
      if (status == CardReaderSoftwareUpdateStatus.NO_UPDATE) {
        setConnectedState();
        updateDeviceName();
      } else if (status == CardReaderSoftwareUpdateStatus.OPTIONAL_UPDATE) {
        showLastConnectedCardReaderImage();
        updateDeviceName();
        updateActivateButton();
        _view.displayOptionalUpdate();
        conditionallyShowBatteryTooLowForUpdate();
      } else if (status == CardReaderSoftwareUpdateStatus.UPGRADE_REQUIRED) {
        showLastConnectedCardReaderImage();
        updateDeviceName();
        updateActivateButton();
        _view.displayRequiredUpdate();
        conditionallyShowBatteryTooLowForUpdate();
      } else if (status == CardReaderSoftwareUpdateStatus.NOT_CONNECTED) {
        if (_model.deviceName.hasValue() && StringUtils.isNotEmpty(_model.deviceName.value())) {
          _view.displayEMVNotConnectedWithName();
          // The screen-specific image is shown only when the stored name matches the first paired
          // reader. The comparison ignores case.
          if (_model.deviceName.value().equalsIgnoreCase(_cardReaderService.getPPHPairedBluetoothReaders().get(0).getName())) {
            showLastConnectedCardReaderImage();
          }
        } else {
          _view.showEMVCardReaderImageWithoutScreen();
          _view.displayEMVNotConnected();
        }
      }
    }
  }

  /**
   * If the battery is too low for an update, render the message to the user and disable the button.
   *
   */
  private void conditionallyShowBatteryTooLowForUpdate() {
    // Both values must be present before batteryOK is asked, so an early level with no status
    // never disables the button.
    if(_model.batteryStatus.hasValue()
        && _model.batteryLevel.hasValue()
        && !PPHCardReaderService.batteryOK(_model.batteryStatus.value(), _model.batteryLevel.value())) {
      _view.displayBatteryTooLowForUpdate();
    }
  }

  /**
   * Begin the software update
   */
  void beginSoftwareUpdate() {
    BluetoothDevice device = _cardReaderService.getConnectedBluetoothDevice();
    _controller.gotoSoftwareUpdateController(device);
  }

  /**
   * Stores the battery status and level. If the battery level was requested for a software update,
   * the update begins when the battery is OK, otherwise the low battery dialog is shown.
   *
   * @param event battery status event
   * @param level battery level
   */

  private void updateBatteryLevelStatus(final CardReaderBatteryListener.CardReaderBatteryEvents event, final int level){
    // The reading is stored and shown before the update decision, so the battery display is
    // current even when the update flow starts.
    _model.batteryStatus.set(event);
    _model.batteryLevel.set(level);
    _view.updateBattery();

    Logging.i(Logging.LOG_PREFIX, "GOT battery level " + level);

    if (_requestBatteryLevelForSWUpdate) {
      // The flag is cleared before branching, so one tap leads to at most one update start or one
      // low battery dialog.
      _requestBatteryLevelForSWUpdate = false;
      if (PPHCardReaderService.batteryOK(event, level)) {
        Logging.i(Logging.LOG_PREFIX, " batteryOk ");
        beginSoftwareUpdate();
      } else {
        _view.showLowBatteryDialog();
      }
    }
  }

  /**
   * Set the presentation to a connected state
   */
  @Override
  protected void onBluetoothReaderConnected() {
    showLastConnectedCardReaderImage();
    setTerminalSoftwareVersion();
    updateConnectionStatus();
    refreshBatteryStatus();
    _view.hideConnectionToCardReaderDialog();

    updateDeviceName();
    updateActivateButton();
  }

  @Override protected void onBluetoothReaderBecomingActive() {
    onBluetoothReaderConnected();
  }

  /**
   * An audio reader becoming active follows the same path as a Bluetooth connection.
   */
  @Override protected void onAudioReaderBecomingActive() {
    onBluetoothReaderConnected();
  }

  private void showLastConnectedCardReaderImage() {
    // An M010 gets the image with a screen, matching the reader name chosen in
    // onConnectionTipsTapped.
    if(_cardReaderService.getConnectedEmvDeviceType().equals(ConnectedDeviceFamily.M010)) {
      _view.showEMVCardReaderImageWithScreen();
    } else {
      _view.showEMVCardReaderImageWithoutScreen();
    }
  }

  @Override
  protected void onBluetoothReaderDisconnected() {
    Logging.i(LOG_TAG, "Connection to the terminal is lost. No updates in progress either.");
    // updateModel may store the last known status, so NOT_CONNECTED is set after it and wins.
    if (!goToHowToConnectIfNonePaired()) {
      updateModel();
      _model.connectionStatus.set(CardReaderSoftwareUpdateStatus.NOT_CONNECTED);
      _view.hideConnectionToCardReaderDialog();
      _view.hideActivateButton();
    }
  }

  @Override
  protected void handleUpgradeRequired(final boolean upgradeRequired, final CardReaderUpdateListener.CardReaderUpdateTypes updateType) {
    Logging.i(Logging.LOG_PREFIX, "upgradeRequired " + upgradeRequired);
    // A false flag changes nothing. Any update type other than OPTIONAL is treated as required.
    if(upgradeRequired) {
      if(updateType.equals(CardReaderUpdateListener.CardReaderUpdateTypes.OPTIONAL)) {
        handleConnectionStatusChange(CardReaderSoftwareUpdateStatus.OPTIONAL_UPDATE);
      } else {
        handleConnectionStatusChange(CardReaderSoftwareUpdateStatus.UPGRADE_REQUIRED);
      }
    }
  }

  @Override
  protected void handleOnBatteryEvent(final PPError<CardReaderBatteryListener.CardReaderBatteryEvents> error) {
    // The detailed message carries the level as decimal text, e.g. "42" gives 42. Text that is not
    // numeric makes parseInt throw NumberFormatException.
    updateBatteryLevelStatus(error.getErrorCode(), Integer.parseInt(error.getDetailedMessage()));
  }

  private void updateActivateButton() {
    // The button is only ever shown here, never hidden. Hiding is left to
    // handleConnectionStatusChange and the disconnect path.
    if(!_cardReaderService.isBluetoothReaderActive() && _cardReaderService.isReaderTypeAvailable(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.ChipAndPinReader)) {
      _view.showActivateButton();
    }
  }

  private void updateDeviceName() {
    // The first paired reader is taken as the device, even when several are paired.
    String name = _cardReaderService.getPPHPairedBluetoothReaders().get(0).getName();
    _model.deviceName.set(name);
    if(_cardReaderService.isBluetoothReaderActive()){
      _view.onBluetoothReaderBecomingActive();
    } else {
      _view.onBluetoothReaderAvailable();
    }
  }
}

/*
 * Drives the setup of a Miura reader once a Bluetooth connection is requested. It registers itself
 * as the listener of the shared Bond, and each terminal callback issues the next asynchronous
 * request: EMV config version, then P2PE check, then battery level if it is still unknown, then
 * software version, then terminal information for newer MPI versions. The gathered values are
 * packed into MiuraMetaData, which goes to the InitializationFlowController. A server
 * software-status check follows, or a P2PE comparison, and the result ends in a final
 * setupCompleted status. initialize must run before any callback arrives, because every callback
 * reports through mFlowController.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import android.bluetooth.BluetoothDevice;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.CardReaderServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;
import com.paypal.networking.domain.ServiceError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the setup of the attached Miura reader by performing various actions on the readers
 * as it connects.  Uses the associated @InitializationFlowController
 */
public class MiuraSetupManager implements TerminalStatusListener {

    private static final String LOG_TAG = MiuraSetupManager.class.getSimpleName();

    private Bond mBond;
    /**
     * Software version responses are only acted on while this holds FetchingTerminalSoftwareInfo.
     * emitMiuraMetadata moves it on, so a later software version response does not rebuild the
     * metadata.
     */
    private InitializationStates mInternalState;
    private InitializationFlowController mFlowController;
    /**
     * Chosen in initialize; decides whether connected starts the full request chain or reports
     * ConnectedAndReady at once.
     */
    private boolean mNeedToCheckForSoftwareUpdate;
    private String mDeviceName;
    /**
     * Filled by the EMV config response and copied into the metadata when the software version
     * arrives.
     */
    private ArrayList<EMVConfigFile> mEmvFiles;

    /**
     * Lower bound for the numeric part of the MPI version; at or above it the terminal information
     * request is made, otherwise the model is assumed.
     */
    private static final int MIN_MPI_VERSION_CHECK = 30;
    /**
     * Stays null until a P2PE response arrives; P2PEFailed stores UNINITIALIZED instead.
     */
    private TerminalStatusListener.P2PEStatus mP2PeStatus;
    /**
     * Substring searched for anywhere in the reported HARDWARE value to pick the M010 model.
     */
    private static final String DEVICE_CHECK_M010 = "010";
    private static final String DEVICE_M000 = "M000";
    private static final String DEVICE_M010 = "M010";
    private CardReaderBatteryListener.CardReaderBatteryEvents mBatteryStatus;
    /**
     * -1 means no battery reading has arrived yet; p2peDone requests a reading only while it is
     * -1.
     */
    private int mBatteryLevel = -1;
    /**
     * Also serves as the fallback for battery statuses that the response handler's switch does not
     * map.
     */
    private CardReaderBatteryListener.CardReaderBatteryEvents mBatteryChargingState = CardReaderBatteryListener.CardReaderBatteryEvents.ChargingBattery;
    /**
     * Separates an app-initiated battery request from the one made inside the setup chain, so one
     * response handler can serve both.
     */
    private boolean mBatteryLevelRequestFromApp = false;
    private MiuraMetaData mMiuraMetaData;
    /**
     * Update modules from the server; the field is cleared after each handoff to the controller.
     */
    private ArrayList<MiuraSoftwareUpdateModule> mModules;

    public enum InitializationStates {
        ConnectingToDevice,
        Connected,
        Disconnected,
        FetchingTerminalSoftwareInfo,
        DeterminingSoftwareStatus,
        SoftwareStatusReceived,
        ConnectedButUpdatesRequired,
        ConnectedButUpdatesRecommended,
        ConnectedAndReady
    }

    public MiuraSetupManager() {
        mBond = Bond.getInstance(SDKCore.getContext());
        mInternalState = InitializationStates.FetchingTerminalSoftwareInfo;
    }

    /**
     * Stores the controller and the update flag before the connection results call back into this
     * object.
     */
    public void initialize(InitializationFlowController controller, BluetoothDevice device, boolean needToCheckForSoftwareUpdate) {
        mFlowController = controller;
        mNeedToCheckForSoftwareUpdate = needToCheckForSoftwareUpdate;
        mBond.connectToTerminal(device);
        mBond.setTerminalStatusListener(this);
    }

    public void getBatteryLevel() {
        Logging.d(LOG_TAG , "getBatteryLevel IN");
        Logging.d(LOG_TAG , "Since we don't have the battery level we are calling Bond API: asyncGetTerminalBatteryLevel");
        mBond.asyncGetTerminalBatteryLevel();
        // The flag is cleared once the next battery response has been passed to the app.
        mBatteryLevelRequestFromApp = true;
    }

    @Override
    public void connecting(String deviceName) {
    }

    @Override
    public void connected(String deviceName) {
        Logging.d(LOG_TAG, "device is connected! deviceName = " + deviceName);
        // Only names containing "PayPal" (case-sensitive) continue into setup. Any other reader
        // ends setup as disconnected.
        if (!deviceName.contains("PayPal")) {
            new PPError<>(CardReaderManager.ChipAndPinConnectionStatus.ErrorUnknownCardReader, "Unrecognized Card Reader");
            mFlowController.setupCompleted(InitializationStates.Disconnected, null);
        } else {
            mDeviceName = deviceName;
            mFlowController.deviceConnected(CardReaderListener.ReaderTypes.ChipAndPinReader);
            // With the check requested, the chain starts at the EMV config version. The state is
            // reset so that the later software version response is processed.
            if (mNeedToCheckForSoftwareUpdate) {
                Logging.d(LOG_TAG, "Software update check is requested from application. Hence doing the software update check");
                mBond.asyncGetEMVConfigVersion();
                mInternalState = InitializationStates.FetchingTerminalSoftwareInfo;
            } else {
                Logging.d(LOG_TAG, "Software update check is not requested from the application. Hene not doing any check");
                mFlowController.setupCompleted(InitializationStates.ConnectedAndReady, null);
            }
        }
    }

    @Override
    public void connectionFailed() {
        // A failed connection is reported exactly like a lost one: Disconnected with no modules.
        connectionLost();
    }

    @Override
    public void updatingTerminal(long moduleSize) {
    }

    @Override
    public void reportUpdateProgress(long sizeWritten) {
    }

    @Override
    public void terminalUpdated() {
    }

    @Override
    public void terminalUpdateFailed() {
    }

    @Override
    public void connectionLost() {
        mFlowController.setupCompleted(InitializationStates.Disconnected, null);
    }

    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void batteryLow(int batteryLevel) {
        // Goes through the normal battery handler, so the status maps to LowBattery. If no app
        // request is pending, this also sends a software version request.
        terminalBatteryLevelResponseReceived(TerminalStatusListener.BatteryStatus.BATTERY_LOW, batteryLevel);
    }

    @Override
    public void getTerminalSoftwareVersionResponseReceived(String terminalFirmwareVersion, String emvPatchversion, String mpiVersion) {
        Logging.d(LOG_TAG, "And now we have the sofware version details! We have create the MiuraReaderMetaData with everything we have so far! MPIVersion = " + mpiVersion);

        if (mInternalState == InitializationStates.FetchingTerminalSoftwareInfo) {
            // Snapshot of everything gathered so far: device name, P2PE status, EMV files and
            // battery values. Model and capabilities are added later by setupMetaDataAndNotify.
            mMiuraMetaData = new MiuraMetaData(mDeviceName, terminalFirmwareVersion, emvPatchversion, mpiVersion, mP2PeStatus,
                    mEmvFiles, mBatteryLevel, mBatteryChargingState, false);
            // The comparison is >=, so an MPI number of exactly 30 also takes the terminal
            // information path.
            if (isMPIVersionGreaterThan30(mpiVersion)) {
                Logging.d(LOG_TAG, "IN getTerminalSoftwareVersionResponseReceived. fetching terminal information.");
                mBond.asyncGetTerminalInformation();
            } else {
                Logging.d(LOG_TAG, "IN getTerminalSoftwareVersionResponseReceived. Assuming connected Miura device to be " + MiuraSetupManager.DEVICE_M000 + ".");
                setupMetaDataAndNotify(MiuraSetupManager.DEVICE_M000, null);
            }
        }
    }

    /**
     * Takes the text after the last hyphen, or the whole string if there is none (lastIndexOf
     * gives -1). Its first digit run is compared with the minimum, for example "abc-V31" gives
     * "V31", then 31, then true. A null version throws NullPointerException.
     */
    private boolean isMPIVersionGreaterThan30(String mpiVersion) {
        Logging.d(LOG_TAG, "MPI Version (full) of the terminal : " + mpiVersion);
        int versionNumber = 0;
        String versionNumberPart;
        int lastIndexOfHyphen = mpiVersion.lastIndexOf("-");
        versionNumberPart = mpiVersion.substring(lastIndexOfHyphen + 1);
        versionNumber = getMPIVersionFromString(versionNumberPart);
        Logging.d(LOG_TAG, "MPI Version (integer part) of the terminal : " + versionNumber);
        return (versionNumber >= MIN_MPI_VERSION_CHECK);
    }

    /**
     * Returns the first run of digits, so "V1.2" gives 1 and a string with no digits gives 0. A
     * digit run beyond int range makes parseInt throw NumberFormatException.
     */
    private int getMPIVersionFromString(String str) {
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(str);
        int number = 0;
        if (m.find()) {
            number = Integer.parseInt(m.group());
        } else {
            number = Integer.parseInt("0");
        }

        return number;
    }

    private void emitMiuraMetadata() {
        mFlowController.metaDataAvailable(mMiuraMetaData);
        // Connected follows the metadata, which the controller reads for it, and comes before any
        // final setupCompleted status sent below.
        mFlowController.setupCompleted(InitializationStates.Connected, null);
        mInternalState = InitializationStates.DeterminingSoftwareStatus;

        // With the mock server, the network check is skipped and treated as an empty module list
        // with no errors. The result then falls through to checkP2PStatus.
        if (SDKCore.isMockServerBeingUsed()) {
            handleSoftwareStatusResponse(new ArrayList<MiuraSoftwareUpdateModule>(),new ArrayList<ServiceError>());
        } else {
            // On a P2PE mismatch the server is not asked about updates. checkP2PStatus then
            // decides the final status from mP2PeStatus.
            if (mMiuraMetaData.getP2PEStatus() == mMiuraMetaData.getP2PEstatusToBeCheckedAgainst()) {
                Logging.d(LOG_TAG, " Checking Software Update ");
                determineSoftwareStatus();
            } else {
                Logging.d(LOG_TAG, " NOT checking Software Update, since RKI is required");
                mInternalState = InitializationStates.ConnectedButUpdatesRequired;
                checkP2PStatus();
            }
        }
    }

    private void handleSoftwareStatusResponse(ArrayList<MiuraSoftwareUpdateModule> updateModuleList,List<ServiceError> errors) {
        mMiuraMetaData.setUpdateInfoChecked();
        mInternalState = InitializationStates.SoftwareStatusReceived;

        // Any service error discards the module list, and the outcome falls back to the P2PE
        // comparison alone.
        if (errors.size() > 0) {
            mModules = null;
            checkP2PStatus();
        } else {
            mModules = updateModuleList;
            Logging.d(LOG_TAG, "determineSoftwareStatus: Modules to be updated Size: " + mModules.size());

            if (mModules != null && mModules.size() > 0) {
                for (int i = 0; i < mModules.size(); i++) {
                    Logging.d(LOG_TAG, "Module to be updated. Name: " + mModules.get(i).getName() + " Version: " + mModules.get(i).getVersion());
                }

                InitializationStates updateStatus;

                // The metadata's mandatory flag alone picks Required over Recommended; both carry
                // the non-empty module list.
                if (mMiuraMetaData.isMandatoryUpdate()) {
                    updateStatus = InitializationStates.ConnectedButUpdatesRequired;
                    mInternalState = updateStatus;
                } else {
                    updateStatus = InitializationStates.ConnectedButUpdatesRecommended;
                    mInternalState = updateStatus;
                }

                mFlowController.setupCompleted(updateStatus, mModules);
                mModules = null;
            } else {
                checkP2PStatus();
            }
        }
    }

    /**
     * Compares the live P2PE status, not the one in the metadata, with the expected one. After
     * P2PEFailed it is UNINITIALIZED, so a differing expected value reports
     * ConnectedButUpdatesRequired with whatever mModules holds, which may be null or empty.
     */
    protected void checkP2PStatus() {
        if (mP2PeStatus == mMiuraMetaData.getP2PEstatusToBeCheckedAgainst()) {
            mFlowController.setupCompleted(InitializationStates.ConnectedAndReady, null);
        } else {
            mFlowController.setupCompleted(InitializationStates.ConnectedButUpdatesRequired, mModules);
            mModules = null;
        }
    }

    private void determineSoftwareStatus() {
        // Asynchronous server call; the callback forwards the module list together with the errors
        // it reports through getErrors.
        CardReaderServiceImpl.getInstance().determineSoftwareStatus(mMiuraMetaData, new ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>>() {
            @Override
            public void invoke(ArrayList<MiuraSoftwareUpdateModule> updateModuleList) {
                handleSoftwareStatusResponse(updateModuleList,getErrors());
            }
        });
    }

    @Override
    public void getEMVConfigVersionResponseReceived(ArrayList<EMVConfigFile> emvFiles) {
        Logging.d(LOG_TAG, "config version is received! # files received = " + emvFiles.size());
        mEmvFiles = emvFiles;
        Logging.d(LOG_TAG, "Checking for P2PE");
        mBond.checkP2PE();
    }

    @Override
    public void onNumericDataReceived(String digits) {
    }

    @Override
    public void onConfirmPressed() {
    }

    @Override
    public void onCancelPressed() {
    }

    @Override
    public void getTerminalInformationResponseReceived(Map<DeviceCapability, String> terminalInformation) {
        String terminalModelNumber = DEVICE_M000; // M000 unless the hardware reports 010

        // A null map, which the older-MPI path passes, or a missing HARDWARE entry keeps M000. For
        // example, a hardware value containing "010" selects M010.
        if (terminalInformation != null && terminalInformation.containsKey(DeviceCapability.HARDWARE)) {
            if (terminalInformation.get(DeviceCapability.HARDWARE).contains(DEVICE_CHECK_M010)) {
                terminalModelNumber = DEVICE_M010;
            }
        }
        Logging.d(LOG_TAG, "In asyncGetTerminalSoftwareVersion. Miura Device Model : " + terminalModelNumber);
        setupMetaDataAndNotify(terminalModelNumber, terminalInformation);
    }

    /**
     * Capabilities are derived from the model and the raw terminal information (null on the
     * older-MPI path). They are stored before emitMiuraMetadata hands the metadata to the
     * controller.
     */
    private void setupMetaDataAndNotify(String modelNumber, Map<DeviceCapability, String> terminalInformation) {
        MiuraCardReaderCapabilities capabilities;
        mMiuraMetaData.setModel(modelNumber);
        capabilities = new MiuraCardReaderCapabilities(modelNumber, terminalInformation);
        mMiuraMetaData.setReaderCapabilities(capabilities);
        Logging.logMiuraTerminalCapabilities(capabilities.toString());
        emitMiuraMetadata();
    }

    @Override
    public void getConfigurableImageResponseReceived(boolean hasImageBeenSet) {
    }

    @Override
    public void P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus status) {
        Logging.d(LOG_TAG, "P2PEStatusResponseReceived callback has come through. status = " + status);

        mP2PeStatus = status;
        p2peDone();
    }

    /**
     * Both P2PE outcomes continue here. With no battery reading yet, the battery response itself
     * later sends the software version request, so either branch leads to one software version
     * request.
     */
    private void p2peDone() {
        if (-1 == mBatteryLevel) {
            Logging.d(LOG_TAG , "Since we don't have the battery level readily available calling bond API: asyncGetTerminalBatteryLevel");
            mBond.asyncGetTerminalBatteryLevel();
        } else {
            Logging.d(LOG_TAG , "Since we already have the battery level available calling bond API: asyncGetTerminalSoftwareVersion");
            mBond.asyncGetTerminalSoftwareVersion();
        }
    }

    @Override
    public void terminalBatteryLevelResponseReceived(TerminalStatusListener.BatteryStatus batteryStatus, int level) {
        Logging.d(LOG_TAG, "We have now received the battery level. level = " + level);
        mBatteryLevel = level;
        // Reset before the switch so that unmapped statuses give ChargingBattery instead of
        // keeping the previous state.
        mBatteryChargingState = CardReaderBatteryListener.CardReaderBatteryEvents.ChargingBattery;
        switch (batteryStatus) {
            case BATTERY_LOW:
                mBatteryChargingState = CardReaderBatteryListener.CardReaderBatteryEvents.LowBattery;
                break;
            case ON_BATTERY:
                mBatteryChargingState = CardReaderBatteryListener.CardReaderBatteryEvents.OnBattery;
                break;
            case CHARGED_CONNECTED_TO_POWER:
                mBatteryChargingState = CardReaderBatteryListener.CardReaderBatteryEvents.ChargedBattery;
                break;
        }
        // An app request is answered and the chain is not advanced from this response. Otherwise
        // the setup continues with the software version.
        if (mBatteryLevelRequestFromApp) {
            Logging.d(LOG_TAG , "Since the BatteryLevel is requested from APP we are sending it to APP. BatteryLevel: "+mBatteryLevel);
            mFlowController.batteryLevelReceived(mBatteryChargingState, mBatteryLevel);
            mBatteryLevelRequestFromApp = false;
        } else {
            Logging.d(LOG_TAG , "Since the BatteryLevel is not requested from APP we are proceeding further with next state machine state: asyncGetTerminalSoftwareVersion");
            mBond.asyncGetTerminalSoftwareVersion();
        }
    }

    @Override
    public void P2PEKeysInitialised(ArrayList<TerminalKey> terminalKeys) {
    }

    @Override
    public void initP2PEFailed(InitP2PEException error) {
    }

    @Override
    public void importKeySuccessful() {
    }

    @Override
    public void importKeyFailed(ImportKeyException error) {
    }

    @Override
    public void P2PEFailed(P2PEException error) {
        Logging.d(LOG_TAG, "P2PEFailed callback has come through.");

        // A P2PE failure does not stop setup; it is recorded as UNINITIALIZED, which
        // checkP2PStatus later compares.
        mP2PeStatus = TerminalStatusListener.P2PEStatus.UNINITIALIZED;
        p2peDone();
    }

    /**
     * Receives the events produced while the Miura reader is being set up.
     */
    public interface InitializationFlowController {
        void deviceConnected(CardReaderListener.ReaderTypes readerType);

        void batteryLevelReceived(CardReaderBatteryListener.CardReaderBatteryEvents status, int level);

        void metaDataAvailable(MiuraMetaData data);

        /**
         * Can be called twice in one setup: Connected after metaDataAvailable, then the final
         * status. The module list is non-null only for ConnectedButUpdatesRequired or
         * ConnectedButUpdatesRecommended.
         */
        void setupCompleted(InitializationStates initializationStates, ArrayList<MiuraSoftwareUpdateModule> softwareUpdateModules);
    }
}

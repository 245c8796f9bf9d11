package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners;

import com.paypal.merchant.sdk.internal.CardReaderKeyboardListener;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;

import java.util.ArrayList;
import java.util.Map;

/**
 * Callbacks for connection, configuration, key loading, P2PE, battery and update events from the
 * terminal. Keyboard events declared by CardReaderKeyboardListener arrive through the same
 * listener.
 */
public interface TerminalStatusListener extends CardReaderKeyboardListener {

    void connecting(String device);
    void connected(String deviceName);

    void connectionFailed();
    void connectionLost();

    /**
     * Keyed by DeviceCapability, so each capability carries at most one string value.
     */
    void getTerminalInformationResponseReceived(Map<DeviceCapability,
            String> deviceCapabilityStringMap);
    void getTerminalSoftwareVersionResponseReceived(String MT82_S_E_Version_1, String MT82_S_E_Version_2,String MT82_S_E_Version_3);
    void getConfigurableImageResponseReceived(boolean success);

    void getEMVConfigVersionResponseReceived(ArrayList<EMVConfigFile> configFiles);
    void importKeySuccessful();
    /**
     * Import failure is reported as an enum code passed to this callback, not as a thrown
     * exception.
     */
    void importKeyFailed(ImportKeyException e);

    void initP2PEFailed(InitP2PEException e);
    void P2PEKeysInitialised(ArrayList<TerminalKey> importedTerminalKey);
    void P2PEFailed(P2PEException e);
    void P2PEStatusResponseReceived(P2PEStatus p2PEStatus);

    void keyPressed(int keycode);
    void batteryLow(int capacity);
    void terminalBatteryLevelResponseReceived(BatteryStatus batteryStatus, int percentageCharged);

    void updatingTerminal(long moduleSize);
    void terminalUpdated();
    void reportUpdateProgress(long sizeWritten);

    void terminalUpdateFailed();



    /**
     * Failure codes passed to importKeyFailed. Despite the name this is a plain enum, not a
     * Throwable, so it is never thrown or caught.
     */
    public enum ImportKeyException {

        HSM_CERT_MISSING,   /* HSM cert is missing */
        FAILED_TO_VALIDATE_HSM_CRT, /* HSM cert is not valid */
        FAILED_TO_LOAD_RSA_KEY, /* Could not load the private key */
        FAILED_TO_VALIDATE_TRANSPORT_KEY,   /* The transport key could not be validated */
        FAILED_TO_INSTALL_DUKPT_KEY,    /* The terminal could not install the DUKPT key */
        FAILED_TO_INSTALL_DUKPT_KSN,    /* The terminal accepted the DUKPT key, but not the KSN */
        INTERNAL_ERROR  /* An internal error has occurred */
    }

    /**
     * Failure codes passed to initP2PEFailed; also a plain enum.
     */
    public enum InitP2PEException {

        SYSTEM_CERT_MISSING,    /* A system certificate is missing */
        FAILED_TO_GENERATE_RSA_KEY, /* Generating an RSA key failed */
        FAILED_TO_LOAD_RSA_KEY, /* The RSA key could not be loaded */
        FAILED_TO_CREATE_RSA_CERT,  /* The RSA certificate could not be created */
        FAILED_TO_PREPARE_OUTPUT_FILES, /* The output files could not be prepared */
        INTERNAL_ERROR  /* An internal error has occurred */

    }


    /**
     * Failure codes passed to P2PEFailed; also a plain enum.
     */
    public enum P2PEException {
        ROOT_CERTIFICATE_ERROR,     /* RootCA cert is invalid or missing from the reader */
        PRODUCT_CERTIFICATE_ERROR,  /* Product CA cert is invalid or missing from the reader */
        TERMINAL_CERTIFICATE_ERROR, /* Terminal cert is invalid or missing from the reader */
        KEY_SIGNING_KEY_ERROR,      /* Failed to get a handle to the key signing key */
        INTERNAL_ERROR,             /* An internal error has occurred */
        TIMED_OUT_WAITING_FOR_STATUS    /* Timed out waiting for the status */

    }

    /**
     * Delivered together with a separate charge percentage in
     * terminalBatteryLevelResponseReceived.
     */
    public enum BatteryStatus
    {
        ON_BATTERY,
        CHARGING,
        CHARGED_CONNECTED_TO_POWER,
        BATTERY_LOW
    }

    /**
     * State delivered by P2PEStatusResponseReceived.
     */
    public enum P2PEStatus {
        UNINITIALIZED,
        INITIALIZED,
        PIN_READY,
        SRED_READY,
        PIN_SRED_READY,
    }


}

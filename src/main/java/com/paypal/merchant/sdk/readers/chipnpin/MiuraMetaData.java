/*
 * Holds what the SDK knows about one Miura reader: identity, battery, software versions, P2PE
 * status, EMV config files, capabilities and update flags, exposed through EMVDeviceData and plain
 * setters. The constructor stores its arguments and then derives two things in order: a combined
 * firmware version string from the OS and MPI versions, and, when the P2PE status is
 * UNINITIALIZED, a mandatory-update flag and connection status. Model and capabilities are not
 * constructor arguments and stay null until their setters run. The config file list is kept as the
 * caller's own list reference.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.CardReaderBatteryListener.CardReaderBatteryEvents;
import com.paypal.merchant.sdk.CardReaderListener.EMVConnectionStatus;
import com.paypal.merchant.sdk.domain.CardReaderCapabilities;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener.P2PEStatus;

import java.util.ArrayList;

/**
 * This class holds all of the Miura Card Reader meta data
 */
public class MiuraMetaData implements EMVDeviceData {

	private String mFirmwareVersion;

	private CardReaderCapabilities mCardReaderCapabilities;

	private String mModel;

	private String mMpiVersion;

	private String mDeviceName;

	private String mSerialNumber;

	/**
	 * Stored as given; this class neither checks its range nor updates it from battery events.
	 */
	private int mLastKnownBatteryLevel;

	private CardReaderBatteryEvents mLastKnownBatteryStatus;

	private String mOSVersion;

	private boolean mUpdateIsMandatory;

	/**
	 * Stays null after construction unless the P2PE check sets MandatoryUpdate or
	 * setConnectionStatus is called.
	 */
	private EMVConnectionStatus mConnectionStatus;

	private P2PEStatus mMiuraP2peStatus;

	private ArrayList<EMVConfigFile> mEMVConfigFiles;

	/**
	 * Once true, it cannot be cleared: the constructor sets the initial value, and
	 * setUpdateInfoChecked only ever sets it to true.
	 */
	private boolean mUpdateInfoChecked;

	private static final String FIRMWARE_MPI = "M";

	private static final String FIRMWARE_OS = "O";

	private static final String TERMINAL_OS = "OS";

	private static final String TERMINAL_MPI = "MPI";

	public boolean isUpdateInfoChecked() {
		return mUpdateInfoChecked;
	}

	public void setUpdateInfoChecked() {
		this.mUpdateInfoChecked = true;
	}

	/********************************************************************************************************************
	 * Constructors
	 ********************************************************************************************************************/
	public MiuraMetaData(String deviceName, String serialNumber, String osVersion, String mpiVersion, P2PEStatus miuraP2peStatus, ArrayList<EMVConfigFile> configFiles, int lastKnownBatteryLevel, CardReaderBatteryEvents lastKnownBatteryStatus, boolean isUpdatedInfoChecked) {
		this.mDeviceName = deviceName;
		this.mSerialNumber = serialNumber;
		this.mOSVersion = osVersion;
		this.mMpiVersion = mpiVersion;
		this.mMiuraP2peStatus = miuraP2peStatus;
		this.mEMVConfigFiles = configFiles;
		this.mLastKnownBatteryLevel = lastKnownBatteryLevel;
		this.mLastKnownBatteryStatus = lastKnownBatteryStatus;
		this.mUpdateInfoChecked = isUpdatedInfoChecked;
		// extractFirmwareVersion must see the OS and MPI versions just assigned, and checkForRKI
		// must see the P2PE status, so both run after every field assignment.
		extractFirmwareVersion();
		checkForRKI();
	}

	/********************************************************************************************************************
	 * Getters/Setters
	 ********************************************************************************************************************/
	@Override
	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.mSerialNumber = serialNumber;
	}

	@Override
	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		this.mDeviceName = deviceName;
	}

	@Override
	public int getLastKnownBatteryLevel() {
		return mLastKnownBatteryLevel;
	}

	public void setLastKnownBatteryLevel(int lastKnownBatteryLevel) {
		this.mLastKnownBatteryLevel = lastKnownBatteryLevel;
	}

	@Override
	public CardReaderBatteryEvents getLastKnownBatteryStatus() {
		return mLastKnownBatteryStatus;
	}

	public void setLastKnownBatteryStatus(CardReaderBatteryEvents lastKnownBatteryStatus) {
		this.mLastKnownBatteryStatus = lastKnownBatteryStatus;
	}

	@Override
	public EMVConnectionStatus getConnectionStatus() {
		return mConnectionStatus;
	}

	@Override
	public CardReaderCapabilities getReaderCapabilities() {
		return mCardReaderCapabilities;
	}

	public void setReaderCapabilities(CardReaderCapabilities cardReaderCapabilities) {
		this.mCardReaderCapabilities = cardReaderCapabilities;
	}

	public void setConnectionStatus(EMVConnectionStatus connectionStatus) {
		this.mConnectionStatus = connectionStatus;
	}

	@Override
	public String getOSVersion() {
		return mOSVersion;
	}

	public void setOSVersion(String osVersion) {
		mOSVersion = osVersion;
	}

	@Override
	public String getFirmwareVersion() {
		return mFirmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.mFirmwareVersion = firmwareVersion;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String model) {
		this.mModel = model;
	}

	public String getMPIVersion() {
		return mMpiVersion;
	}

	public void setMPIVersion(String firmwareVersion) {
		this.mMpiVersion = firmwareVersion;
	}

	public P2PEStatus getP2PEStatus() {
		return mMiuraP2peStatus;
	}

	public void setP2PEStatus(P2PEStatus p2peStatus) {
		this.mMiuraP2peStatus = p2peStatus;
	}

	public ArrayList<EMVConfigFile> getEMVConfigFiles() {
		return mEMVConfigFiles;
	}

	public void setEMVConfigFiles(ArrayList<EMVConfigFile> configFiles) {
		this.mEMVConfigFiles = configFiles;
	}

	public boolean isMandatoryUpdate() {
		return mUpdateIsMandatory;
	}

	/**
	 * Overwrites the value unconditionally, so it can also clear the flag that checkForRKI set.
	 */
	public void setMandatoryUpdate(boolean mandatoryUpdate) {
		this.mUpdateIsMandatory = mandatoryUpdate;
	}

	/********************************************************************************************************************
	 * Helper Methods
	 ********************************************************************************************************************/
	/**
	 * Extract the MPIVersion and OSVersion into a unified reader firmware version identifier. Replace the dash separator in version
	 * numbers with dots and shorten the OS and MPI markers to O and M
	 */
	public void extractFirmwareVersion() {
		// Requires a non-null OS version that contains "OS", because substring from indexOf throws
		// when the marker is missing. Example: "X-OS-1-2" becomes "X.OS.1.2", then "OS.1.2", then
		// "O.1.2"; replace also rewrites any later "OS".
		String readerOSVersion = getOSVersion().replaceAll("-", ".");
		// Remove elements ahead of OS
		readerOSVersion = readerOSVersion.substring(readerOSVersion.indexOf(TERMINAL_OS));
		// Replace OS with O
		readerOSVersion = readerOSVersion.replace(TERMINAL_OS, FIRMWARE_OS);

		// The same steps apply for MPI: "X-MPI-3-4" becomes "M.3.4", so together with the OS
		// example the firmware version is "O.1.2.M.3.4".
		String readerMPIVersion = getMPIVersion().replaceAll("-", ".");
		// Remove elements ahead of MPI
		readerMPIVersion = readerMPIVersion.substring(readerMPIVersion.indexOf(TERMINAL_MPI));
		// Replace MPI with M
		readerMPIVersion = readerMPIVersion.replace(TERMINAL_MPI, FIRMWARE_MPI);

		StringBuilder readerFirmwareVersion = new StringBuilder();
		readerFirmwareVersion.append(readerOSVersion).append(".").append(readerMPIVersion);

		setFirmwareVersion(readerFirmwareVersion.toString());
	}

	private void checkForRKI() {
		// This only switches the flags on; a reader with any status other than UNINITIALIZED keeps
		// the update flag false and the connection status unset at construction.
		if (isRKINeeded()) {
			mUpdateIsMandatory = true;
			mConnectionStatus = EMVConnectionStatus.MandatoryUpdate;
		}
	}

	/**
	 * This method checks for RKI needs on the card reader. The only P2PE state that takes the terminal directly into update is "UNINITIALIZED".
	 * 
	 * @return boolean - flag indicating if RKI is required for the reader
	 */
	private boolean isRKINeeded() {
		boolean isRKINeeded = false;
		// A null status never matches, so a reader with an unknown P2PE status is not forced into
		// an update.
		if (mMiuraP2peStatus != null && mMiuraP2peStatus == P2PEStatus.UNINITIALIZED) {
			isRKINeeded = true;
		}
		return isRKINeeded;
	}

	public P2PEStatus getP2PEstatusToBeCheckedAgainst() {
		// The expected ready state depends on a merchant setting: PIN_SRED_READY when online PIN
		// is enabled, SRED_READY otherwise; the result is recomputed on each call.
		return MerchantUtil.isOnlinePinEnabled() ? P2PEStatus.PIN_SRED_READY : P2PEStatus.SRED_READY;
	}

}

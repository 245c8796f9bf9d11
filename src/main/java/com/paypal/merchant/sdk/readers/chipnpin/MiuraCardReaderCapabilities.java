/*
 * Builds the capability set of a Miura card reader from its model string and a map of reported
 * device capabilities, storing the result through setters inherited from
 * CardReaderCapabilitiesImpl. The constructor stores both inputs and at once runs
 * loadCardReaderCapabilities, which picks a path by model: M000 uses the map when it has entries
 * and a fixed default otherwise, M010 always reads the map, and any other or null model only logs.
 * Reading the map first gathers flags, then builds the display, payment-type and keypad objects
 * once each; printer and beeper are set directly during the scan. toString renders the stored
 * result as True/False lines.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;
import com.paypal.merchant.sdk.internal.domain.CardReaderCapabilitiesImpl;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;

import java.util.Map;
import java.util.Set;

public class MiuraCardReaderCapabilities extends CardReaderCapabilitiesImpl {

	private static final String LOG_TAG = "PPHSDK+MiuraCardReaderCapabilities";

	private String mModel;

	private Map<DeviceCapability, String> mDeviceInfoMap;

	private static final String M000 = "M000";

	private static final String M010 = "M010";

	private static final String TRACK_1 = "1";

	private static final String TRACK_2 = "2";

	private static final String TRACK_3 = "3";

	private static final String DEFAULT_M000_SUPPORTED_TRACKS = "1,2,3";

	/**
	 * Capabilities are loaded during construction, so the object is populated as soon as it
	 * exists; calling loadCardReaderCapabilities again rebuilds from the same two fields.
	 */
	public MiuraCardReaderCapabilities(String model, Map<DeviceCapability, String> deviceInfoMap) {
		super();
		this.mModel = model;
		this.mDeviceInfoMap = deviceInfoMap;
		loadCardReaderCapabilities();
	}

	public void loadCardReaderCapabilities() {
		if (mModel != null) {

			if (mModel.equals(M000)) {
				// An M000 reader with a null or empty map falls back to the fixed profile instead
				// of ending up with no capabilities.
				if (mDeviceInfoMap != null && mDeviceInfoMap.size() > 0) {
					// Load the capabilities reported by the reader
					loadReaderCapabilities();
				} else {
					loadDefaultM000ReaderCapabilities();
				}
			} else if (mModel.equals(M010)) {
				// Make calls to load Reader capabilities
				loadReaderCapabilities();
			} else {
				// For an unrecognised model nothing is set, so the inherited capability fields
				// keep whatever the superclass constructor gave them.
				Logging.e(LOG_TAG, "loadCardReaderCapabilities was called without a valid " + "mModel.");
			}
		} else {
			Logging.e(LOG_TAG, "loadCardReaderCapabilities was called with model as null " + "string");
		}
	}

	private void loadReaderCapabilities() {
		String rawDisplayResolution = "";
		String rawSupportedMagstripeTracks = "";
		boolean isKeyPadPresent = false;
		boolean isBackLightPresent = false;
		boolean isKeypadBackLightPresent = false;
		boolean isMagstripeSupported = false;
		boolean isChipAndPinEmvSupported = false;
		boolean nfcCapable = false;

		Set<DeviceCapability> deviceCapabilities = mDeviceInfoMap.keySet();

		// For most capabilities only the presence of the key matters; the value is read just for
		// MAG (track list) and DISPLAY (resolution). Flags are collected over the whole loop
		// because map order is not fixed and the payment-type object needs the MAG, SMARTCARD and
		// CONTACTLESS results together.
		for (DeviceCapability deviceCapability : deviceCapabilities) {
			String info = mDeviceInfoMap.get(deviceCapability);
			switch (deviceCapability) {
				case BACKLIGHT:
					isBackLightPresent = true;
					break;
				case CONTACTLESS:
					nfcCapable = true;
					break;
				case SMARTCARD:
					isChipAndPinEmvSupported = true;
					break;
				case KB_BACKLIGHT:
					isKeypadBackLightPresent = true;
					break;
				case KEYBOARD:
					isKeyPadPresent = true;
					break;
				case MAG:
					isMagstripeSupported = true;
					if (StringUtil.isNotEmpty(info)) {
						rawSupportedMagstripeTracks = info;
					}
					break;
				case DISPLAY:
					if (StringUtil.isNotEmpty(info)) {
						rawDisplayResolution = info;
					}
					break;
				case PRINTER:
					setBuiltInPrinter(true);
					break;
				case SOUND:
					setBeeperPresent(true);
					break;
				default:
					break;
			}
		}
		// Keypad and display objects are set only when present, but the payment-type object is set
		// in both loading paths, even with every flag false.
		addDisplayCapabilities(isBackLightPresent, rawDisplayResolution);
		addSupportPaymentTypeCapabilities(nfcCapable, isChipAndPinEmvSupported, isMagstripeSupported, rawSupportedMagstripeTracks);
		addKeyPadCapabilities(isKeyPadPresent, isKeypadBackLightPresent);
	}

	private void loadDefaultM000ReaderCapabilities() {

		// The default M000 profile: chip and swipe on tracks 1, 2 and 3, no contactless, and a
		// keypad without backlight, with no display, printer or beeper set.
		addSupportPaymentTypeCapabilities(false, true, true, DEFAULT_M000_SUPPORTED_TRACKS);
		addKeyPadCapabilities(true, false);
	}

	private void addDisplayCapabilities(boolean isBackLightPresent, String rawDisplayResolution) {
		if (StringUtil.isNotEmpty(rawDisplayResolution)) {
			// Expects width and height separated by a lowercase x; for example, "128x64" gives a
			// width of 128.0 and a height of 64.0.
			String[] resolutionDimensions = rawDisplayResolution.split("x");
			CardReaderCapabilities.CardReaderLED.Size displaySize = new CardReaderCapabilities.CardReaderLED.Size();
			displaySize.width = Float.valueOf(resolutionDimensions[0]);
			displaySize.height = Float.valueOf(resolutionDimensions[1]);
			CardReaderLEDImpl displayInfo = new CardReaderLEDImpl();
			displayInfo.setResolutionDimensions(displaySize);
			displayInfo.setBackLightPresent(isBackLightPresent);
			setDisplayInformation(displayInfo);
		}
	}

	private void addKeyPadCapabilities(boolean isKeyPadPresent, boolean isKeyPadBackLightPresent) {

		if (isKeyPadPresent) {
			CardReaderKeyPadImpl cardReaderKeyPad = new CardReaderKeyPadImpl();
			cardReaderKeyPad.setBackLightPresent(isKeyPadBackLightPresent);
			setKeyPadInformation(cardReaderKeyPad);
		}
	}

	private void addSupportPaymentTypeCapabilities(boolean nfcCapability, boolean isChipAndPinEmvSupported, boolean isMagstripeSupported, String rawSupportedMagstripeTracks) {

		SupportedPaymentTypesImpl paymentCapabilities = new SupportedPaymentTypesImpl();
		paymentCapabilities.setSwipeSupport(isMagstripeSupported);
		paymentCapabilities.setChipAndPinEMVSupport(isChipAndPinEmvSupported);
		paymentCapabilities.setContactlessSupport(nfcCapability);
		paymentCapabilities.setSupportedMagstripeTracks(getSupportedMagstripeTracksCapabilities(rawSupportedMagstripeTracks));

		setPaymentCapabilities(paymentCapabilities);

	}

	/**
	 * Takes a comma-separated list, e.g. "1,3" marks tracks 1 and 3. Entries are not trimmed, so
	 * "1, 2" marks only track 1. Unknown entries are ignored, and empty input marks none (toString
	 * reads the tracks of every reader, one that reports no magstripe too).
	 */
	private CardReaderCapabilities.SupportedMagstripeTracks getSupportedMagstripeTracksCapabilities(String rawSupportedMagstripeTracks) {
		SupportedMagstripeTracksImpl magstripeTracksCapabilities = new SupportedMagstripeTracksImpl();
		if (StringUtil.isNotEmpty(rawSupportedMagstripeTracks)) {
			String rawTracks[] = null;
			rawTracks = rawSupportedMagstripeTracks.split(",");
			for (String rawTrack : rawTracks) {

				// equalsIgnoreCase behaves like equals here because the track names are digits.
				if (rawTrack.equalsIgnoreCase(TRACK_1)) {
					magstripeTracksCapabilities.setTrack1Supported(true);
				} else if (rawTrack.equalsIgnoreCase(TRACK_2)) {
					magstripeTracksCapabilities.setTrack2Supported(true);
				} else if (rawTrack.equalsIgnoreCase(TRACK_3)) {
					magstripeTracksCapabilities.setTrack3Supported(true);
				}
			}
		}
		return magstripeTracksCapabilities;
	}

	@Override
	public String toString() {
		StringBuilder cardReaderCapabilitiesString = new StringBuilder("Miura Card Reader Capabilities:");
		// The Display and KeyPad lines report whether those optional objects were set; the
		// remaining lines read flags and the payment-type object built during loading.
		cardReaderCapabilitiesString.append("\n").append("Display:").append(isNotNull(getDisplayInformation()));
		cardReaderCapabilitiesString.append("\n").append("KeyPad:").append(isNotNull(getKeyPadInformation()));
		cardReaderCapabilitiesString.append("\n").append("Printer:").append(isTrue(hasBuiltInPrinter()));
		cardReaderCapabilitiesString.append("\n").append("AudioBeeper:").append(isTrue(isBeeperPresent()));
		cardReaderCapabilitiesString.append("\n").append("Contactless:").append(isTrue(getPaymentCapabilities().hasContactlessSupport()));
		cardReaderCapabilitiesString.append("\n").append("Swipe:").append(isTrue(getPaymentCapabilities().hasSwipeSupport()));
		cardReaderCapabilitiesString.append("\n").append("EMV:").append(isTrue(getPaymentCapabilities().hasChipAndPinEMVSupport()));
		cardReaderCapabilitiesString.append("\n").append("Supports Track 1:").append(isTrue(getPaymentCapabilities().getSupportedMagstripeTracks().isTrack1Supported()));
		cardReaderCapabilitiesString.append("\n").append("Supports Track 2:").append(isTrue(getPaymentCapabilities().getSupportedMagstripeTracks().isTrack2Supported()));
		cardReaderCapabilitiesString.append("\n").append("Supports Track 3:").append(isTrue(getPaymentCapabilities().getSupportedMagstripeTracks().isTrack3Supported()));
		return cardReaderCapabilitiesString.toString();
	}

	/**
	 * Renders whether an object is present as "True" or "False"; isTrue below does the same for a
	 * flag, so toString has a uniform format.
	 */
	private String isNotNull(Object obj) {
		if (obj != null) {
			return "True";
		} else {
			return "False";
		}
	}

	private String isTrue(boolean boolValue) {
		if (boolValue) {
			return "True";
		} else {
			return "False";
		}
	}
}

package com.paypal.here.services.cardreader;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Class which defines names for card readers.
 *
 */
public final class CardReaderNameGenerator {

    private static final int DEFAULT_EMV_READER_NAME_ID = R.string.emv_card_reader_default;

    /**
     * Number of leading serial characters used as the key into AUDIO_READER_NAME.
     */
    private static final int KSN_IDENTIFICATION_DIGITS = 4;

    /**
     * Keys are the first four characters of a ROAM reader serial. Several prefixes map to the same
     * model name.
     */
    @SuppressWarnings("serial")
    private static final Map<String, Integer> AUDIO_READER_NAME = new HashMap<String, Integer>() {{
        put("7777", R.string.roam_g3x);
        put("4021", R.string.roam_g3x);
        put("7773", R.string.roam_g4x);
        put("4022", R.string.roam_g4x);
        put("4028", R.string.roam_g4xDT);
        put("4027", R.string.roam_g4xDT);
        put("4029", R.string.roam_g4xDTv2);
        
    }};
    /**
     * Keyed by ISO alpha-2 country code. Any other country gets the default EMV name.
     */
    @SuppressWarnings("serial")
    private static final Map<String, Integer> WHITE_READER_NAME = new HashMap<String, Integer>() {{
        put("AU", R.string.emv_card_reader_au_white);
        put("GB", R.string.emv_card_reader_uk_white);
    }};
    @SuppressWarnings("serial")
    private static final Map<String, Integer> M010_READER_NAME = new HashMap<String, Integer>() {{
        put("AU", R.string.emv_card_reader_au_black);
        put("GB", R.string.emv_card_reader_uk_black);
    }};

    private CardReaderNameGenerator() {
        // prevent instantiation
    }

    /**
     * Returns black M010 reader name based on country code. If there is no M010 black readers for
     * country with provided code then we will return default EMV reader name.
     *
     * @param countryCode 2-digit country ISO alpha-2 code
     * @return card reader name with model mentioning
     */
    public static String getBlackEMVReaderName(final String countryCode) {
        return getEMVReaderNameFromMap(countryCode, M010_READER_NAME);
    }

    /**
     * Returns white chip and pin reader name based on country code. If there is no white readers for
     * country with provided code then we will return default EMV reader name.
     *
     * @param countryCode 2-digit country ISO alpha-2 code
     * @return card reader name with model mentioning
     */
    public static String getWhiteEMVReaderName(final String countryCode) {
        return getEMVReaderNameFromMap(countryCode, WHITE_READER_NAME);
    }

    /**
     * Returns reader name based on country code. If there is no such country code in provided map then we will
     * return default EMV reader name.
     *
     * @param countryCode 2-digit country ISO alpha-2 code
     * @param readerNames map of reader names
     * @return card reader name with model mentioning
     */
    private static String getEMVReaderNameFromMap(final String countryCode, final Map<String, Integer> readerNames) {
        // An unknown or null country code falls back to DEFAULT_EMV_READER_NAME_ID.
        final int nameId = readerNames.containsKey(countryCode)
                ? readerNames.get(countryCode)
                : DEFAULT_EMV_READER_NAME_ID;

        return MyApp.getAppContext().getString(nameId);
    }
    
	/**
	 * Get audio reader display name based on serial number
	 * @param readerInfo : Data reader info for a connected audio jack reader
	 * @return audio reader description for the model connected, no model description otherwise.
	 */
	public static String getAudioReaderName(CardReaderInfo readerInfo) {
		// Families other than ROAM and SYVIVIA get an empty string.
		String audioDescription = "";
		if (SecureCreditCard.DataSourceType.ROAM.getName().equals(readerInfo.getFamily())) {
			audioDescription = MyApp.getAppContext().getString(R.string.roam);
			// The serial must be longer than four characters. Example: "4029ABC" gives the prefix
			// "4029". A serial of exactly four characters, or an unknown prefix, keeps the generic
			// ROAM name.
			if (StringUtils.isNotEmpty(readerInfo.getSerial())
					&& readerInfo.getSerial().length() > KSN_IDENTIFICATION_DIGITS) {
				String serialId = readerInfo.getSerial().substring(0, KSN_IDENTIFICATION_DIGITS);
				if (AUDIO_READER_NAME.containsKey(serialId)) {
					int audioNameId = AUDIO_READER_NAME.get(serialId);
					audioDescription = MyApp.getAppContext().getString(audioNameId);
				}
			}
		} else if (SecureCreditCard.DataSourceType.SYVIVIA.getName().equals(readerInfo.getFamily())) {
			audioDescription = MyApp.getAppContext().getString(R.string.syvivia);
		}
		return audioDescription;
	}
}

package com.paypal.here.domain.merchant;

import com.paypal.android.base.commons.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MerchantPreferencesUtil {

    /**
     * Kept as a float so the chunk-count division below is done in floating point before
     * Math.ceil; integer division would round down and lose the last chunk.
     */
    private static final float PREFERENCE_MAX_LENGTH = 256.0f;

    /**
     * Splits prefValue across preferences named prefKey + "0", prefKey + "1", and so on, each
     * value at most 256 characters. Only the first chunk starts with "<total length>,", which lets
     * readLongPreferenceValue know when to stop. An empty value gives a single "0," entry; a null
     * value throws.
     */
    public static List<KeyValuePojo> writeLongPreferenceValue(String prefKey, String prefValue) {
        List<KeyValuePojo> modelPreferenceList = new ArrayList<KeyValuePojo>();
        StringBuilder buffer = new StringBuilder();
        buffer.append(prefValue.length());
        buffer.append(',');

        int startPos = 0;
        // Check if the totality of the prefValue and the length text needed for the MerchantPreferences does fit in
        // a single preference; if so, save as single preference
        if ((prefValue.length() + buffer.length()) < PREFERENCE_MAX_LENGTH) {
            buffer.append(prefValue);

            KeyValuePojo pojo = new KeyValuePojo();
            pojo.setName(prefKey + "0");
            pojo.setValue(buffer.toString());
            modelPreferenceList.add(pojo);

            return modelPreferenceList;
        }

        // Determine how many Merchant Preferences will be needed to store the whole prefValue
        int noOfMerchantPrefs = (int) Math.ceil((prefValue.length() + buffer.length()) / PREFERENCE_MAX_LENGTH);
        for (int i = 0; i < noOfMerchantPrefs; i++) {
            buffer.setLength(0);
            int maxLength = (int) PREFERENCE_MAX_LENGTH;

            // If on the first iteration, add the length of the full prefValue
            if (i == 0) {
                buffer.append(prefValue.length());
                buffer.append(',');

                // The first chunk gives up room for the length prefix so its full text stays
                // within 256.
                maxLength -= buffer.length();
            }

            // if the software cannot fill the preference up with maxLength digits, then the remaining number
            // will be the size of the endIndex
            if (prefValue.length() < startPos + maxLength) {
                maxLength = prefValue.length() - startPos;
            }

            // Check to see if the loop should halt; Only if maxLength is greater than zero
            if (maxLength <= 0) {
                break;
            }

            KeyValuePojo pojo = new KeyValuePojo();
            pojo.setName(prefKey + i);

            buffer.append(prefValue.substring(startPos, startPos + maxLength));
            startPos += maxLength;

            pojo.setValue(buffer.toString());
            modelPreferenceList.add(pojo);
        }

        return modelPreferenceList;
    }

    /**
     * Returns null when prefKey + "0" is absent. A first chunk without a comma throws
     * InvalidArgumentException, and a non-numeric prefix throws NumberFormatException from
     * Integer.parseInt.
     */
    public static String readLongPreferenceValue(String prefKey, Map<String, MerchantInitialize.Preferences> preferences)
            throws InvalidArgumentException {
        MerchantInitialize.Preferences holder = preferences.get(prefKey + "0");
        if (holder == null) {
            // Did not find identifying string
            return null;
        } else {
            // Find the index of the first comma
            int index = holder.getValue().indexOf(',');

            if (index < 0) {
                throw new InvalidArgumentException(preferences.toString(),
                        "The preferences currently stored for the merchant is invalid.");
            } else {
                // Retrieve the total length of the prefValue
                int prefValueLength = Integer.parseInt(holder.getValue().substring(0, index));

                // Index refers to the index of the first comma, starts building the string value of the prefValue
                // at index + 1
                StringBuilder content = new StringBuilder();
                content.append(holder.getValue().substring(index + 1));
                index = 1; // Index is now being used to iterate over the holders

                // Reads chunks 1, 2, ... until the rebuilt length exactly equals the declared
                // length. A missing chunk, or a total that never lands exactly on that length,
                // ends in InvalidArgumentException.
                while (content.length() != prefValueLength) {
                    holder = preferences.get(prefKey + index);
                    // Check the prefValue has been constructed properly, if not throw an exception.
                    if (holder == null) {
                        throw new InvalidArgumentException(preferences.toString(),
                                "The product model currently stored for the merchant is invalid.");
                    }

                    // Append the prefValue
                    content.append(holder.getValue());
                    index++;
                }
                return content.toString();
            }
        }
    }
}

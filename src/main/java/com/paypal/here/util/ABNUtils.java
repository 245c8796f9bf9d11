/*
 * Checks a string against the Australian Business Number rule: with whitespace removed it must be
 * 11 digits, the first digit is lowered by one, and the sum of each digit times its positional
 * weight must be a multiple of 89.
 */
package com.paypal.here.util;

import com.paypal.android.base.util.StringUtils;

public final class ABNUtils {
    /**
     * One weight per digit position, used in order, so its length must stay equal to ABN_LENGTH.
     */
    private static final long[]         WEIGHT_FACTORS = new long[]{10, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19};
    private static final int            ABN_LENGTH     = 11;
    private static final long           DIVIDE_FACTOR  = 89;
    private static final long           ZERO           = 0;

    private ABNUtils() throws IllegalAccessException {
        throw new IllegalAccessException("Do not call utility class constructor");
    }

    public static boolean isValidABN(final String abnNumber) {
        boolean returnFlag = false;

        if (!StringUtils.isEmpty(abnNumber)) {
            // Removing all whitespace lets grouped input such as "51 824 753 556" pass the length
            // check.
            final String abnNoSpace = abnNumber.replaceAll("\\s", "");

            if (!StringUtils.isEmpty(abnNoSpace) && abnNoSpace.length() == ABN_LENGTH) {
                try {
                    int abnFirstIndex = Character.getNumericValue(abnNoSpace.charAt(0));
                    // getNumericValue gives -1 for non-numeric characters and 10 or more for
                    // letters, so only decimal digits get through here and in the loop.
                    if (abnFirstIndex < 0 || abnFirstIndex > 9) {
                        return false;
                    }
                    abnFirstIndex = abnFirstIndex - 1;

                    final char[] abnArray = (String.valueOf(abnFirstIndex) + abnNoSpace.substring(1)).toCharArray();
                    // A leading "0" turns into -1 and lengthens the array
                    if (abnArray.length != ABN_LENGTH) {
                        return false;
                    }
                    int           index    = 0;
                    long           sum = ZERO;


                    for (char abnNumeric : abnArray) {
                        final int i = Character.getNumericValue(abnNumeric);
                        if (i < 0 || i > 9) {
                            return false;
                        }
                        sum = sum + (i * WEIGHT_FACTORS[index++]);
                    }

                    // Example: "51 824 753 556" becomes 4,1,8,2,4,7,5,3,5,5,6, whose weighted sum
                    // 40+1+24+10+28+63+55+39+75+85+114 = 534 = 6 × 89, so it is valid.
                    if (sum % DIVIDE_FACTOR == ZERO) {
                        returnFlag = true;
                    }
                } catch (final NumberFormatException e) {
                    returnFlag = false;
                }
            }
        }

        return returnFlag;
    }
}

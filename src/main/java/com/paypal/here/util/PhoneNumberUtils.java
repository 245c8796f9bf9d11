package com.paypal.here.util;

import android.content.res.Resources;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.paypal.android.base.Logging;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtils {

    /**
     * Applied to one character at a time below, this matches exactly one digit.
     */
    private static Pattern s_numberPattern = Pattern.compile("^(0|[1-9][0-9]*)$");

    /**
     * Will parse the string for any non-digits and then run it through the country specific phone number length.
     *
     * @param phone
     *            - A phone number which could start with a +, digits, spaces, or any other character.
     * @return true if the phone number contains a valid number of digits for the passed in country, false otherwise.
     */
    public static boolean isValidPhoneNumber(String phone, String country) {
        // An unrecognised country uses DEFAULT's lengths.
        PhoneNumberPerCountryInfo info = getCountryInfo(country);
        return isValidLength(phone, info);
    }

    /**
     * Will check if the number is a valid mobile by checking length and the area code. It will include the
     * country code and do a strict comparison. If the number is less than the minimum length, returns false.
     */
    public static boolean isValidMobile(String phone, String country) {
        PhoneNumberPerCountryInfo inputInfo = getCountryInfo(country);
        // DEFAULT carries no real area codes, so only the length can be checked.
        if (inputInfo.equals(PhoneNumberPerCountryInfo.DEFAULT)) {
            return isValidLength(phone, inputInfo);
        }
        // The number is normalised to "+" plus country code so the prefix test below can include
        // the country code.
        String withCountry = convertToNumberWithCountryCode(phone, country);

        if (isValidMobileLength(withCountry, inputInfo)) {
            for (String prefixCode : inputInfo.getAreaCodes()) {
                if (phoneNumberStartsWith(withCountry, inputInfo.getCountryCode(), prefixCode)) {
                    return true;
                }
            }
        }

        return  false;
    }

    /**
     * Example with a country code of "44": "07700 900123" becomes "447700900123" and then
     * "+447700900123", and so does "7700 900123". Any '+' in the input is stripped and added back
     * at the end.
     */
    public static String convertToNumberWithCountryCode(String phone, String country) {

        String countryCode = getCountryInfo(country).getCountryCode();
        phone = replaceNonDigits(phone);
        //turn a phone number into an international number.
        if (isZeroFirstNumber(phone)) {
            phone = countryCode + phone.substring(1); // ditch the 0 off the front of the phone number and prefix the country code.
        } else if (!phone.startsWith(countryCode)) {
            phone = countryCode + phone; // a local number without a trunk zero
        }
        // Handles a number that already has the country code followed by a trunk zero. For example
        // "4407700" becomes "447700".
        if (isZeroAfterCountryCode(phone, country)) {
            // need to move the zero around but country code was already correct.
            String after = phone.substring(countryCode.length() + 1);
            phone = new StringBuilder(countryCode).append(after).toString();
        }

        phone = addPlusPrefix(phone);
        return phone;
    }

    // optional but allows a '+' anywhere in the phone number to signify the international prefix.
    public static String optionalPlusPhoneFormatter(String phone) {
        String numberString = "";
        String regex = "^(\\+?)[0-9]*$";
        Pattern PHONE_PATTERN = Pattern.compile(regex);
        Matcher matcher = PHONE_PATTERN.matcher(phone);
        // Input that is empty or already only digits with an optional leading '+' yields "". A
        // non-empty result means the input held other characters.
        if (matcher.matches() || StringUtils.isEmpty(phone)) {
            numberString = "";
        } else {
            numberString = phone.replaceAll("[^0-9\\+]+", "");
            int index = numberString.lastIndexOf('+');
            if (index > 0) {
                numberString = numberString.substring(0, index) + numberString.substring(index + 1);
            }
        }
        return numberString;
    }

    /**
     * Returns true when the digits start with 0 or have 0 right after the country code. DEFAULT
     * never reports bad zeros.
     */
    public static boolean hasBadZeros(String phone, String country) {
        PhoneNumberPerCountryInfo inputInfo = getCountryInfo(country);
        if (inputInfo.equals(PhoneNumberPerCountryInfo.DEFAULT)) {
            return false;
        }
        phone = replaceNonDigits(phone);
        return isZeroFirstNumber(phone) || isZeroAfterCountryCode(phone, country);
    }

    private static boolean isZeroFirstNumber(String phone) {
        return phone.length() > 0 && phone.charAt(0) == '0';
    }

    private static boolean isZeroAfterCountryCode(String phone, String country) {
        String countryCode = getCountryInfo(country).getCountryCode();
        // The length check keeps charAt in range when the number is no longer than the country
        // code.
        return phone.startsWith(countryCode) && phone.length() > countryCode.length()
                && phone.charAt(countryCode.length()) == '0';
    }

    /*
     * removes all none digit characters
     */
    private static String replaceNonDigits(String phone) {
        // Maps null and empty input to "" so callers can take lengths and substrings without a
        // null check.
        if (phone == null || phone.length() == 0) {
            return "";
        }
        return phone.replaceAll("[^0-9]+", "");
    }

    private static String addPlusPrefix(String phone) {
        return "+" + replaceNonDigits(phone);
    }

    /**
     * Each entry in the length list is a digit count that must be numeric, or parseInt throws. The
     * total length is compared first, then the digits after the country code must match the count
     * exactly. With a one-digit country code and an entry of "10", an 11-digit number passes and a
     * 10-digit one fails. The loop stops at the first entry longer than the number, so the entries
     * are expected in ascending order.
     */
    private static boolean isValidLength(String phone, PhoneNumberPerCountryInfo info) {
        boolean isValid = false;
        phone = replaceNonDigits(phone);
        for (String expected : info.getValidLength()) {
            String pattern = "^\\+?[0-9]{" + expected + "}$";
            int minPhoneNumberLength = Integer.parseInt(expected);
            if (phone.length() < minPhoneNumberLength) {
                break;
            }
            String withoutCountryCode = phone.substring(info.getCountryCode().length()); // remove country code
            Pattern p = Pattern.compile(pattern);
            Matcher matcher = p.matcher(withoutCountryCode);
            isValid = matcher.matches();
            if (isValid) {
                break;
            }
        }

        return isValid;
    }

    // doesn't loop through a bunch of options like isValidLength
    private static boolean isValidMobileLength(String phone, PhoneNumberPerCountryInfo info) {
        phone = replaceNonDigits(phone);
        // The mobile length is the second entry of the length array, so every length array needs
        // at least two entries.
        String expected = info.getValidLength().get(PhoneNumberPerCountryInfo.MOBILE);
        String pattern = "^\\+?[0-9]{" + expected + "}$";
        int minPhoneNumberLength = Integer.parseInt(expected);
        if (phone.length() < minPhoneNumberLength) {
            return false;
        }
        phone = phone.substring(info.getCountryCode().length()); // remove country code
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(phone);
        return matcher.matches();
    }

    /**
     * Matches the enum name exactly and case-sensitively. "us" or null falls back to DEFAULT.
     */
    private static PhoneNumberPerCountryInfo getCountryInfo(String country) {
        for (PhoneNumberPerCountryInfo info: PhoneNumberPerCountryInfo.values()) {
            if (info.name().equals(country)) {
                return info;
            }
        }
        return PhoneNumberPerCountryInfo.DEFAULT;
    }

    private static boolean phoneNumberStartsWith(String phone, String countryCode, String startsWith) {
        String beginning = new StringBuilder(countryCode).append(startsWith).toString();
        // substring throws if the number is shorter than the country code plus the prefix. The
        // caller checks the length first.
        phone = replaceNonDigits(phone).substring(0, beginning.length());
        return phone.equals(beginning);
    }

    /**
     * formats the phone number according to given country code
     *
     * @param phoneNumber
     * @param countryCode
     * @return formatted phone number
     */
    public static String formatPhoneNumber(String phoneNumber, String countryCode) {
        // countryCode is the region used when the number has no leading '+'. If parsing fails, the
        // input is returned unchanged.
        String result = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumber, countryCode);
            result = PhoneNumberUtil.getInstance().format(phone,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            Logging.d(PhoneNumberUtils.class.getSimpleName(), "NumberParseException was thrown: " + e.toString());
            result = phoneNumber;
        }

        return result;
    }

    /**
     * formats the masked phone number according to given country code
     *
     * @param maskedPhoneNumber
     * @param countryCode
     * @return formatted phone number
     */
    public static String formatMaskedPhoneNumber(String maskedPhoneNumber, String countryCode) {
        String result = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Example: for "******1234", starsCount is 6 and the delimiter is the visible suffix
        // "1234". After formatting, the six digits before the last "1234" become '*' again, and
        // spaces and punctuation are skipped. Index 0 is never masked, and if the suffix is not
        // found nothing is masked.
        int lastIndex = maskedPhoneNumber.lastIndexOf('*');
        // adding (dummy) delimiter to be able to retrieve the suffix among formatted parts of phone number
        String delimiter = "";
        // number of "stars" in the phone number to hide
        int starsCount = 0;
        if (lastIndex != -1) {
            starsCount = maskedPhoneNumber.length() - maskedPhoneNumber.replaceAll("\\*", "").length();
            delimiter = maskedPhoneNumber.substring(lastIndex + 1);
            maskedPhoneNumber = maskedPhoneNumber.replaceAll("\\*(?!( |$))", "0");
        }

        try {
            Phonenumber.PhoneNumber phone = phoneUtil.parse(maskedPhoneNumber, countryCode);
            result = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            
            // masking digits backwards from the delimiter
            if (lastIndex != -1) {
                int index = result.lastIndexOf(delimiter);
                char[] resultChars = result.toCharArray();
                for (int i = index - 1; i > 0; i--) {
                    if (starsCount == 0) {
                        break;
                    }
                    if (s_numberPattern.matcher(String.valueOf(resultChars[i])).matches()) {
                        resultChars[i] = '*';
                        starsCount--;
                    }
                }
                result = new String(resultChars);
            }
            
        } catch (NumberParseException e) {
            Logging.d(PhoneNumberUtils.class.getSimpleName(), "NumberParseException was thrown: " + e.toString());
            result = maskedPhoneNumber;
        }

        return result;
    }

    /*
     * AU, CA, GB, HK, JP, US and DEFAULT
     */
    enum PhoneNumberPerCountryInfo {
        AU(R.array.DEFAULT_prefix_code, R.string.AU_phone_country_code, R.array.DEFAULT_phone_number_length),
        CA(R.array.DEFAULT_prefix_code, R.string.CA_phone_country_code, R.array.DEFAULT_phone_number_length),
        GB(R.array.DEFAULT_prefix_code, R.string.GB_phone_country_code, R.array.DEFAULT_phone_number_length),
        HK(R.array.DEFAULT_prefix_code, R.string.HK_phone_country_code, R.array.DEFAULT_phone_number_length),
        JP(R.array.JP_prefix_code, R.string.JP_phone_country_code, R.array.JP_phone_number_length),
        US(R.array.DEFAULT_prefix_code, R.string.US_phone_country_code, R.array.DEFAULT_phone_number_length),
        // DEFAULT values. DOESNT apply to any real countries. i.e shouldnt find any specific area codes etc
        DEFAULT(R.array.DEFAULT_prefix_code, R.string.DEFAULT_phone_country_code, R.array.DEFAULT_phone_number_length);

        private final List<String> prefixCodeList;
        private String countryCode;
        private final List<String> validLengthList;
        static private final int MOBILE = 1;

        private PhoneNumberPerCountryInfo(int prefixCodeList, int countryCode, int validLengthList) {
           Resources resources = MyApp.getContext().getResources();
           this.prefixCodeList = Arrays.asList(resources.getStringArray(prefixCodeList));
           this.countryCode = resources.getString(countryCode);
           this.validLengthList = Arrays.asList(resources.getStringArray(validLengthList));
        }

        List<String> getAreaCodes() {
            return prefixCodeList;
        }

        String getCountryCode() {
            return countryCode;
        }

        List<String> getValidLength() {
            return validLengthList;
        }
    }
}

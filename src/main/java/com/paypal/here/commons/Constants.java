/*
 * Holds the app's fixed shared values as static fields: flag and key names, per-country money
 * limits, default tips and taxes, formatting characters, timings, short codes and string
 * templates. Each field gets its value once, when the class loads, and no field is computed from
 * another, so code can read them in any order. The country-keyed tables use upper-case two-letter
 * codes while SUPPORTED_LOCALES uses lower case, so a caller must match the case of the table it
 * queries. The nested Flag class and the enums group related keys and choices under one name.
 */
package com.paypal.here.commons;

import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Constants
{
    public static final String LOGOUT_FLAG = "com.paypal.here.logout";
    public static final String REPORT_DEFECT_FLAG = "com.paypal.here.reportDefect";
    public static final String ONBOARDING_DONE = "com.paypal.here.onboardingdone";
    public static final String SIMULATE_SWIPE_FLAG = "com.paypal.here.simulateswipe";
    public static final String SIMULATE_BAD_SWIPE_FLAG = "com.paypal.here.simulatebadswipe";
    public static final String SWIPER_ELIGIBILITY_UPDATE_REQUIRED = "swiperEligibilityUpdateRequired";
    public static final String SWIPER_MAILER_SHOWN = "swiperMailerShown";
    public static final String SWIPER_UNSUPPORTED_SCREEN_SHOWN = "swiperUnsupportedScreenShown";
    public static final String UNTESTED_DEVICE_EXCEPTION_LOGGED = "untestedDeviceExceptionLogged";
    public static final String MODEL_BECAME_COMPATIBLE = "modelBecameCompatible";
    /**
     * Lower-case two-letter codes, unlike the upper-case keys of MAX_CHARGE, TAX_DECIMALIZATION
     * and SUPPORTS_TAX_ID, so a code taken from here needs upper-casing before it is looked up in
     * those tables.
     */
    public static final String[] SUPPORTED_LOCALES = new String[] {
       "dk", "de", "au", "gb", "hk", "us", "es", "ca", "fr", "xc", "il", "id", "it", "nl", "no", "pl", "br", "ru", "se", "th", "tr", "cn", "tw", "jp"
    };
    
    // Maximum charge per country
    public static final Map<String, BigDecimal> MAX_CHARGE = new HashMap<String, BigDecimal>() 
    {
        {
            // Filled by double-brace initialisation, an anonymous HashMap subclass whose instance
            // initialiser runs these puts. BigDecimal.valueOf(double) goes through
            // Double.toString, so 10000.00 is stored as 10000.0 and 1E06 as 1000000.0, each with
            // scale 1; compare limits with compareTo, because equals treats 10000.0 and 10000 as
            // different. get returns null for a country with no entry, such as CA.
            put("US", BigDecimal.valueOf(10000.00));
            put("GB", BigDecimal.valueOf(5500.0));
            put("AU", BigDecimal.valueOf(12500.0));
            put("JP", BigDecimal.valueOf(1E06));
            put("HK", BigDecimal.valueOf(80000.0));
        }
    };
    
    public static final int DECIMAL_PLACES_ZERO = 0;
    public static final int DECIMAL_PLACES_ONE = 1;
    public static final int DECIMAL_PLACES_TWO = 2;
    public static final int DECIMAL_PLACES_THREE = 3;
    public static final int PERCENT_TIP_DECIMALIZATION = 2;
    
    /**
     * Values built from a double keep scale 1 (1.0, 10.0), while those built from an int keep
     * scale 0 (251, 100), so comparisons against these minimums need compareTo rather than equals.
     */
    public static final BigDecimal MIN_TRANSFER_AU = BigDecimal.valueOf(1.0);
    public static final BigDecimal MIN_TRANSFER_JP = BigDecimal.valueOf(251);
    public static final BigDecimal MIN_TRANSFER_US = BigDecimal.valueOf(1.0);
    
    public static final BigDecimal MIN_CARD_AU = BigDecimal.valueOf(1.0);
    public static final BigDecimal MIN_CARD_JP = BigDecimal.valueOf(100);
    public static final BigDecimal MIN_CARD_HK = BigDecimal.valueOf(10.0);
    public static final BigDecimal MIN_CARD_CA = BigDecimal.valueOf(1.0);
    public static final BigDecimal MIN_CARD_US = BigDecimal.valueOf(1.0);
    public static final BigDecimal MIN_CARD_GB = BigDecimal.valueOf(1.0);

    /**
     * Three presets per list, in ascending order. Arrays.asList returns a fixed-size list, so add
     * or remove throws UnsupportedOperationException, and every reader shares the same Tip
     * objects. Flat lists use Tip.Type.AMOUNT and hold currency amounts.
     */
    public static final List<Tip> DEFAULT_FLAT_TIPS_US = Arrays.asList(
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(1.0)),
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(5.0)),
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(10.0))
    );
    public static final List<Tip> DEFAULT_FLAT_TIPS_JP = Arrays.asList(
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(100.0)),
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(300.0)),
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(500.0))
    );
    public static final List<Tip> DEFAULT_FLAT_TIPS_HK = Arrays.asList(
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(3.0)),
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(5.0)),
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(10.0))
    );
    public static final List<Tip> DEFAULT_FLAT_TIPS_AU = Arrays.asList(
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(1.0)),
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(3.0)),
            new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(5.0))
    );
    /**
     * Percent presets use Tip.Type.PERCENT and hold the percentage figure itself, such as 15.0.
     */
    public static final List<Tip> DEFAULT_PERCENT_TIPS_US = Arrays.asList(
            new Tip(Tip.Type.PERCENT, BigDecimal.valueOf(15.0)),
            new Tip(Tip.Type.PERCENT, BigDecimal.valueOf(18.0)),
            new Tip(Tip.Type.PERCENT, BigDecimal.valueOf(20.0))
    );
    public static final List<Tip> DEFAULT_PERCENT_TIPS_AU = Arrays.asList(
            new Tip(Tip.Type.PERCENT, BigDecimal.valueOf(5.0)),
            new Tip(Tip.Type.PERCENT, BigDecimal.valueOf(10.0)),
            new Tip(Tip.Type.PERCENT, BigDecimal.valueOf(15.0))
    );

    /**
     * Char 160 is the Unicode no-break space, which keeps the text on either side of it on the
     * same line.
     */
    public static final String NBSP = String.valueOf((char)160);
    
    /**
     * One preset tax per country. The rate is built from a string, so it holds exactly 0.20 or
     * 0.10 with scale 2.
     */
    public static final List<TaxRate> DEFAULT_TAX_VALUES_GB = Arrays.asList(
            new TaxRate(-1L, "VAT", new BigDecimal("0.20"), true));
    public static final List<TaxRate> DEFAULT_TAX_VALUES_AU = Arrays.asList(
            new TaxRate(-1L, "GST", new BigDecimal("0.10"), true));

    /**
     * Decimal places per upper-case country code. For an unlisted country get returns null, and
     * unboxing that null into an int throws NullPointerException.
     */
    public static final Map<String, Integer> TAX_DECIMALIZATION = new HashMap<String, Integer>()
    {
        {
            put("US", 3);
            put("GB", 2);
            put("AU", 2);
            put("JP", 3);
            put("HK", 3);
        }
    };

    public static final String ZENRATO = "ZENRATO";

    /**
     * The thresholds fall from 100 to 30 to 15. A level of 10 is under both 30 and 15, so an
     * if-else chain has to test the critical bound before the low one to ever reach it.
     */
    public static final int BATTERY_LEVEL_FULL = 100;
    public static final int BATTERY_LEVEL_LOW = 30;
    public static final int BATTERY_LEVEL_CRITIAL = 15;
    
    public static final String PARTIAL_REFUNDS = "PREF";

    public static final int IMAGE_BITMAP_SIZE = 320;
    
    public static final int MAX_VALUE_CHARS = 9;
    public static final int MAX_VALUE = 999999;

    public static final int MAXIMUM_ITEM_DESCRIPTION_LENGTH = 30;
    public static final int MAXIMUM_TAX_NAME_LENGTH = 10;

    public static final String APP_PACKAGE = "com.paypal.here";

    public static final int MAX_STATEMENT_LENGTH = 11;
    
    public static final int MAX_SMS_LENGTH = 20;
    
    /** Keys of app specific flags */
    public static final class Flag
	{
		public static final String TRACK_SUCCESSFUL_TX_COUNT_FOR_APP_REVIEW = "app_review_track_successful_tx_count";
		public static final String APP_REVIEW_SOLICIT_COUNT_START_DATE = "app_review_solicit_count_start_date";
		public static final String SHOULD_SOLICIT_REIVEW = "should_solicit_review";
	}

    /**
     * Intent actions
     */
    public static enum Actions
    {
    	/**
    	 * Each constant carries its own intent action string, which getAction returns. name()
    	 * gives only the constant's name, such as SHOW_RESTORED_INVOICE, without the package
    	 * prefix.
    	 */
    	SHOW_RESTORED_INVOICE("com.paypal.here.SHOW_RESTORED_INVOICE"),
    	SHOW_THIRDPARTY_INVOICE("com.paypal.here.SHOW_THIRDPARTY_INVOICE");
    	
    	private final String _action;
    	
    	private Actions(final String action)
    	{
    	    this._action = action;
    	}   	
    	
    	public String getAction()
    	{
    	    return this._action;
    	}
    }
    
    /**
     * Plain string codes compared by exact text, including case; OPTIONAL_SIGNATURE_MAX is mixed
     * case, unlike the others.
     */
    public static final String ISSUE_INVOICE = "INV";
    public static final String KEY_IN_CARD = "CCKY";
    public static final String SCAN_CARD = "CCIMG";
    public static final String SWIPE_CARD = "CCSW";
    public static final String TOUCHSTONE_CARD = "TSC";
    public static final String REQUEST_MONEY_AND_MANAGE_INVOICES = "ALL";
    public static final String SCAN_CHECK = "MCC";
    public static final String REFUNDS = "REF";
    public static final String HISTORY = "HIST";
    public static final String PAYPAL_CHECKIN = "CKIN";
    public static final String VIEW_BALANCE = "VBAL";
    public static final String WITHDRAW_FUNDS = "WDRW";
    public static final String MANAGE_USERS = "USRMNG";
    public static final String VIEW_PROFILE = "VPRF";
    public static final String EDIT_PROFILE = "MPROF";
    public static final String ADD_BANK = "BANK";
    public static final String ORDER_MULTI_CARDREADERS = "MOCR";
    public static final String OPTIONAL_SIGNATURE_REQUIRED = "SIGO";
    public static final String OPTIONAL_SIGNATURE_MAX = "OptSigMax";
    
    // Payment type, payment method, payment provider
    public static final String CHIP = "CHIP";
    public static final String KEY = "KEY";
    public static final String SWIPE = "SWIPE";
    public static final String SCAN = "SCAN";
    public static final String CONTACTLESS_MSD = "CONTACTLESS_MSD";
    public static final String CONTACTLESS_CHIP = "CONTACTLESS_CHIP";
    public static final String CASH_PAYMENT = "CASH";

    public static final String DISCOVER = "DISC";
    public static final String AMEX = "AMEX";

    /* Card Issuer Is EMV Indicators */
    public static final String CHIP_PIN_UNSUPPORTED = "ICC";

    /**
     * Durations in milliseconds, as 1500 for one and a half seconds shows; TEN_SECONDS works out
     * to 10 × 1000 = 10000.
     */
    public static final int ONE_POINT_FIVE_SECONDS = 1500;
    public static final int TEN_SECONDS = 10*1000;
    public static final int ONE_SECOND = 1000;
    
    public static final String EmptyString = "";
    public static final String PERIOD = ".";
    public static final String COMMA = ",";
    public static final String PERCENT = "%";
    public static final String PLUS = "+";
    public static final String Pound = "#";
    public static final String ItemQuantitySeperator = " x ";  // Separates item quantity and name in printed strings, e.g. 1 x 'Apple' $10.00
    
    public static final String COLON = ":";
    public static final String SPACE = " ";
    
	// Localization keys
	public static final String LOCALIZED_ERROR_TAG = "err_";
	
    // Order replacement reader flow
    public enum ORDER_REPLACEMENT_READER_EXP
    {
        NO_POPUP,
        SHOW_POPUP
    }

    public enum LOGIN_TYPE
    {
        PASSWORD,
        PIN
    }
    
    public enum LOGIN_METHODS
    {
      GMAPI,
      OAUTH
    }

    public static final int RECEIPT_WIDTH = 576;

    /* Countries that support a tax ID */
    public static final List<String> SUPPORTS_TAX_ID = new ArrayList<String>()
    {
        {
            // An anonymous ArrayList subclass filled when the class loads. contains is
            // case-sensitive, so a test for "gb" returns false.
            add("GB");
            add("AU");
        }
    };

	public static final String CURRENCY_FORMATTER_NAME = "currencyFormatter";
	public static final String CURRENCY_CODE = "CurrencyCode";

	/**
	 * Typed as CharSequence, so it can be passed straight to String.contains, while
	 * String.startsWith needs toString() first.
	 */
	public static final CharSequence PAYPAL_TERMINAL_DEVICE_PREFIX = "PayPal";
	/**
	 * 127 is the highest 7-bit ASCII code, so any char above it lies outside plain ASCII.
	 */
	public static final int ASCII_ENGLISH_LIMIT = 127;
    public static final String DOUBLE_SPACE = "  ";
    public static final String VALIDATE_POSTAL_CODE = "ValidatePostalCode";
    public static final String MINIMUM_CC_TRANSACTION = "MiniCCTxnAmt";
    public static final String SHOW_TERMS = "ShowTerms";
    public static final String US_ENGAGEMENT = "https://www.merchant.example/us/webapps/mpp/credit-card-reader-how-to";
    public static final String GB_ENGAGEMENT = "https://www.merchant.example/uk/webapps/mpp/how-to-use-card-reader";
    public static final String AU_ENGAGEMENT = "https://www.merchant.example/au/webapps/mpp/how-to-use-card-reader";
    
    public static final String JAPAN_TERMSOFSERVICE_URL = "https://cms.merchant.example/jp/cgi-bin/?cmd=_render-content&content_ID=ua/AppText_Customer&locale.x=jp";;
    public static final String POSTAL_CODE_KEY_IN = "PostalCodeForKeyIn";
    public static final String CS_EMAIL = "CSEmail";
    public static final String SUPPORT_NUMBER = "SupportNumber";
    public static final String DEFAULT_CUSTOMER_SERVICE_EMAIL = "support@mail.example";
    public static final String DEFAULT_CUSTOMER_SERVICE_NUMBER = "1-555-555-0100";
    /**
     * The address the standard Android emulator uses to reach the development machine's loopback
     * interface.
     */
    public static final String LOCALHOST_ANDROID = "10.0.2.2";
    public static final String LOCALHOST_GENYMOTION = "10.0.3.2";
    
    public static final String MILITARY_STATE_AE = "AE";
    public static final String MILITARY_STATE_AA = "AA";
    public static final String MILITARY_STATE_AP = "AP";
    public static final String MILITARY_CITY_FPO = "FPO";
    public static final String MILITARY_CITY_APO = "APO";

    public static final String AU_WEB_FULLFILLMENT_URL_STAGE = "http://preprod.register.example/uat/au/en/";
    public static final String AU_WEB_FULLFILLMENT_URL_LIVE = "http://www.register.example/au/en/";

    public static final String MAX_CHECK_SCAN_AMOUNT = "MaxChkScanAmt";
    public static final String MAX_CHECK_NOT_APPLICABLE = "NA";

    /**
     * A String.format template with six positional arguments: the map centre pair, then width and
     * height, then the marker pair. Passing (a, b, 320, 200, a, b) yields size=320x200, because
     * the x after %3$s is literal text.
     */
    public static final String SalesDetails_Static_Map_URL = "http://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&zoom=15&size=%3$sx%4$s&markers=size:small|color:blue|label:|%5$s,%6$s&sensor=false";
    
    // FAQ page urls
    public static final String FAQ_STAGE_URL = "mobileapps.stage.example/faqs";
    public static final String FAQ_LIVE_URL = "www.static.example/webstatic/mobile/html/faqs";
    public static final String MAX_TRANSACTION = "MaxTxnAmt";
    public static final String GRATUITY = "gratuity";
    public static final String GOOGLE_PLAY_URL = "market://details?id=com.paypal.here";
    public static final int INCROSS_CONNECTION_UNSUCESSFUL = -2;
    public static final int INCROSS_NOT_PAIRED = -5;
    public static final int INCROSS_ALREADY_CONNECTED = -6;
    
    public static final String DEBUG_FORCE_FIRST_TIME_SETUP = "DEBUG_FORCE_FIRST_TIME_SETUP";
    public static final String DEBUG_FORCE_FIRST_TIME_SETUP_DONE = "DEBUG_FORCE_FIRST_TIME_SETUP_DONE";
    public static final String DEBUG_FORCE_FIRST_TIME_SETUP_SHOW_ORDER_READER = "DEBUG_FORCE_FIRST_TIME_SETUP_SHOW_ORDER_READER";
    public static final String DEBUG_FAQ = "faqdebug";
    public static final String DEBUG_FAQ_URL = "faqdebugurl";
    /**
     * The brace placeholders are literal text, not format specifiers, so String.format leaves them
     * untouched. The device slot lists both choices, separated by a bar.
     */
    public static final String DEBUG_FORCE_FIRST_TIME_SETUP_ACTION_URL = "https://www.stage.merchant.example/webapps/mobilemerchant/page/mpa/ob/geturl?session_token={SLIMTOKEN}&vid={APPGUID}&isNative=true&device={ios|android}&appVersion={nativeAppVersion}";
}

/*
 * Defines key strings as static constants, grouped by feature: accounts and payments, invoices,
 * printers, tax and tips, card readers, reports and help. Each value is the exact key text,
 * matched with case, so whatever stores a value and whatever reads it back must use the same
 * constant. Changing a string makes lookups miss anything stored under the old text.
 */
package com.paypal.here.commons;

public final class Extra {
    /**
     * A private constructor on a final class means no instance can be created and no subclass can
     * be written to get one, so the fields are read statically as Extra.NAME.
     */
    private Extra() {
    }

    /**
     * Key text does not follow one case style: ACCOUNT_NAME is all lower case, while
     * STARTED_BY_LOGIN and many later keys use camel case. Referencing the constant avoids a
     * mismatch that retyping the literal could cause.
     */
    public static final String ACCOUNT_NAME = "accountname";
	public static final String ADDRESS_ID = "addressid";
	public static final String ADDRESS = "address";
	public static final String AMOUNT = "amount";
	public static final String AUDIO = "audio";
	public static final String URL = "url";
	public static final String BARCODE = "barcode";
	public static final String FIRST_TIME_CHECK = "firsttimecheck";
	public static final String QUANTITY_TYPE = "quantitytype";
	public static final String IS_PAYMENT_CASH_OR_CHECK = "quantitytype";
	public static final String CURRENCY = "currency";
	public static final String DATE = "date";
	public static final String DEBUG_PASSWORD = "debugpassword";
	public static final String CARD_INFO = "cardinfo";
	public static final String CARD_NUMBER = "cardnumber";
	public static final String INVENTORY_ITEM_ID = "inventoryitemid";
	public static final String INVOICE_CANCELLED = "invoicancelled";
	public static final String INVOICE_DELETED = "invoicedeleted";
	public static final String IS_BACK_CHECK = "isbackcheck";
	public static final String IS_CHIP_N_PIN_CARD_READER_TUTORIAL = "is_chip_n_pin_card_reader_tutorial";
	public static final String IS_EMV_TRANSACTION = "isemvtransaction";
	public static final String IS_MANAGE_ITEM_ADD = "ismanageitemadd";
	public static final String LOCATION = "location";
	public static final String MANUAL_ENTRY = "manualentry";
	public static final String MESSAGE = "message";
	public static final String ORDER_NUMBER = "ordernumber";
	public static final String PAYMENT_INFO = "paymentinfo";
	/**
	 * These two values contain underscores, unlike most keys in this group, which run their words
	 * together.
	 */
	public static final String PHONE_NUMBER = "phone_number";
	public static final String EMAIL_ADDRESS = "email_address";
	public static final String EMAIL_ONBOARD_URL = "emailonboardurl";
	public static final String PHOTO = "photo";
	public static final String PRESELECT_VARIATION = "preselectvariation";
	public static final String CALLING_ACTIVITY_NAME = "callingactivityname";
	public static final String FIRST_STARTUP = "firststartup";
	public static final String INVOICE_ID = "invoiceid";
	public static final String LAST_LOGGED_IN_PAYER_ID = "lastloggedinpayerid";
	public static final String PRINT_PAYLOAD = "print_payload";
	public static final String RECEIPT_SENT = "receiptsent";
	public static final String REMAINING_AMOUNT = "remainingamount";
	public static final String SHOPPING_CART_ITEM = "shoppingcartitem";
	public static final String STARTED_BY_LOGIN = "startedByLogin";
	public static final String TRANSACTION_ID = "transactionid";
	public static final String TRANSACTION_TYPE = "transactiontype";
	public static final String PREVIOUS_LOGIN_INFO_MAP = "previouslogininfomap";
	public static final String VARIATION_ID = "variationid";
	public static final String CASHREGISTER_ENABLED = "cashregisterenabled";

	public static final String TITLE = "title";
	public static final String FOOTER = "footer";

	// printer extras
	public static final String PRINTER_NAME = "printername";
	/**
	 * Some values differ from their field names. For example, PRINTER_NOTE holds printernotes, so
	 * search by the value, not the name, when tracing where a stored setting came from.
	 */
	public static final String DEFAULT_PRINTER = "defaultprinter";
	public static final String PRINTER_ADDRESS = "printeraddress";
	public static final String PRINTER_NOTE = "printernotes";
	public static final String PRINTER_TYPE = "printertype";
	public static final String PRINTER_PORT = "printerport";
	public static final String PRINTER_SIM_OUTPUT_STRING = "printerSimOutputString";

	// used for sales tax functionality
	public static final String TIP = "tip";
	/**
	 * TAX_AMOUNT is camel case, while TIP just above is all lower case; the exact text is what
	 * matters when the key is matched.
	 */
	public static final String TAX_AMOUNT = "taxAmount";
	public static final String DISCOUNT = "discount";

	// input type used for Key In
	public static final String INPUT_TYPE = "inputtype";

	public static final String FAQ_INDEX = "faqindex";

	public static final String IS_IN_FRAGMENT_CONTAINER = "isInFragmentContainer";
	public static final String APP_REVIEW_RATING = "appReviewRating";

	public static final String SWIPER_TYPE = "swipertype";
	public static final String CARD_READER_TYPE = "cardreadertype";
	public static final String CARD_READER_NAME = "cardreadername";
	public static final String FAQ = "faq";

	public static final String ORDER_REPLACEMENT_READER = "orderReplacementReader";
	public static final String PRINTER_ENABLED= "printerenabled";
	public static final String OPTION_SETUP_ID= "optionSetupId";
	public static final String OPTION_ASSOCIATE_NAME= "optionAssociateName";
	public static final String OPTION_ASSOCIATE_COUNT= "optionAssociateCount";
	public static final String EMV = "emv";

	/**
	 * The value spells out transactionSuccess in full, rather than the abbreviation in the field
	 * name.
	 */
	public static final String TX_SUCCESS = "transactionSuccess";

    public static final String CARD_ISSUER = "cardissuer";
	public static final String CARD_SWIPE_DEBUG = "cardswipedebug";

	public static final String NEW_ITEM = "newItem";
	/**
	 * The report keys use camel case, such as grossAmount, while TOTAL_AMOUNT below is all lower
	 * case as totalamount. The two are easy to mix up when typed by hand.
	 */
	public static final String GROSS_QUANTITY = "grossQuantity";
	public static final String GROSS_AMOUNT = "grossAmount";
	public static final String REPORT_MODE = "reportMode";
	public static final String REPORT_START_DATE = "reportStartDate";
	public static final String REPORT_END_DATE = "reportEndDate";
	public static final String CREATED_COUNTRY = "createdCountry";
	public static final String REPORT_HEADER_TEXT = "reportHeaderfText";
	public static final String FAQ_SECTION = "faqSection";
	public static final String HELP_SECTION_INDEX = "helpsectionindex";
	
	public static final String ITEMS_REMOVED = "itemsRemoved";
	public static final String ITEMS_ADDED = "itemsAdded";
	public static final String USER_NAME = "userName";
	public static final String TOTAL_AMOUNT= "totalamount";

	public static final String CORRELATION_ID = "correlationid";
	public static final String SHOW_CUSTOMER_SERVICE = "showCustomerService";
	public static final String DISCOUNT_AMOUNT = "discountAmount";
	/**
	 * DISCOUNT_AMOUNT and TIP_AMOUNT are separate keys from DISCOUNT and TIP above, with different
	 * text, so each pair can carry two distinct values.
	 */
	public static final String TIP_AMOUNT = "tipAmount";

	public static final String RECEIPT_REQUEST_METHOD = "receiptrequestmethod";
	public static final String INVOICE_STATUS = "invoiceStatus";
	public static final String SCREENSHOT_FILE_PATH = "screenshotFilePath";
	public static final String STAGING_NAME = "stagingname";
	public static final String PRICE_TYPE = "pricetype";
}

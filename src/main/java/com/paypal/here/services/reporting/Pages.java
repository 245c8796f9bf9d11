/*
 * Defines a fixed tree of page labels for reporting. Each constant builds its own Page through
 * PageBuilder in a constructor, with a short name and, for a child page, an earlier constant as
 * its parent. The parent links form chains such as FPTITipOtherPercentage to FPTITipOther to
 * FPTITips to FPTIPayment. Every Page method is answered by forwarding to that built Page, so a
 * constant can be passed wherever a Page is expected. Names repeat across the tree, so only the
 * enum constant itself identifies a page.
 */
package com.paypal.here.services.reporting;

import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.PageBuilder;

import java.util.Map;

/**
 * Each constant is one instance shared by the whole process, so its Page, and any change made
 * through the setters below, is seen by every caller that uses that constant.
 */
public enum Pages implements Page
{
    /**
     * Roots use the one-argument constructor; every other constant names its parent as the second
     * argument.
     */
    Unknown("Unknown"),
    UnknownCardTransaction("unknown card transaction"),

    /* This one is a placeholder, not a real stat. */
    NonReported("NonReported"),

    /**
     * A parent must be declared above its children, because Java rejects a constant whose
     * constructor arguments refer to a later constant as an illegal forward reference.
     */
    Cart("cart"),
    Charge("charge checkout", Cart),
    CartTax("tax", Cart),
    CartDiscount("discount", Cart),
    /**
     * Parents can themselves be children, so CartDiscountPercentage sits two levels under the Cart
     * root, by way of CartDiscount.
     */
    CartDiscountPercentage("percent", CartDiscount),
    CartDiscountAmount("amount", CartDiscount),
    CartQuantity("quantity", Cart),
    CartQuantityItemLibrary("itemlibrary", CartQuantity),
    CartQuantityItemCustom("itemcustom", CartQuantity),

    CustomerInfo("customer info"),

    Alert("alert"),
    Swiper("swiper", Alert),
    SwiperFailed("swipefailed", Swiper),
    OrderNewReader("ordernewreader", Swiper),

    MultiCardReader("mcr", Alert),

    AppRating("ratingsprompt", Alert),
    /**
     * AppRating and AppRatingAlert share the name "ratingsprompt" and the parent Alert, but only
     * AppRatingAlert is the parent of the positive and negative pages.
     */
    AppRatingAlert("ratingsprompt", Alert),
    AppRatingPositive("positive", AppRatingAlert),
    AppRatingNegative("negative", AppRatingAlert),

    LoginAlert("login", Alert),
    PreLoginAlert("pre", LoginAlert),
    PostLoginAlert("post", LoginAlert),


    Login("login"),
    LoginPassword("password", Login),
    LoginPin("pin", Login),

    /**
     * LoginBase is a second root named "login", separate from Login above, and the 2fa pages hang
     * off it rather than off Login.
     */
    LoginBase("login"),
    Login2fa("2fa", LoginBase),
    Login2faPhone("phonepicker", Login2fa),
    Login2faCode("securitycode", Login2fa),

    ReLogin("relogin"),
    ReLoginPassword("password", ReLogin),
    ReLoginPin("pin", ReLogin),

    OrderEntry("orderentry"),
    OrderEntryNumberpad("numpad", OrderEntry),
    OrderEntryCalculator("calculator", OrderEntry),
    OrderEntryItem("itemslist", OrderEntry),
    OrderEntryBarcode("barcode", OrderEntry),

    Check("check"),
    CheckGrandChildMemo("memo", Check),
    CheckGrandChildHowTo("howto", Check),
    CheckGrandChildFront("front", Check),
    CheckGrandChildBack("back", Check),

    Payment("payment"),
    PaymentComplete("complete", Payment),
    PaymentOptions("options", Payment),
    PaymentOptionsHelp("help", PaymentOptions),
    ReceiptOptions("receipt options", Payment),

    PaymentCash("cash", Payment),
    PaymentCredit("credit", Payment),
    CCInfo("cc info", PaymentCredit),
    Sign("sign", PaymentCredit),

    PaymentInvoice("invoice", Payment),
    PaymentAlert("alert", Payment),
    PaymentError("error", PaymentAlert),

    PaymentCheck("check", Payment),
    CheckNotes("notes", PaymentCheck),

    PaymentCheckin("checkin", Payment),

    Refund("refund"),
    RefundCanceled("canceled", Refund),
    RefundAmount("amount", Refund),
    RefundComplete("complete", Refund),

    EMVRefund("EMV", Refund),


    Cash("cash"),

    ManualCCEntry("manualcredit"),
    /**
     * This page, HelpWithTxn and SideLoaderReturnInvoiceID are built with an empty name under a
     * parent; setPageName is the only shown way to rename one, and a rename applies to every user
     * of that constant.
     */
    ManualCCEntryCard("", ManualCCEntry),

    SalesActivity("sales_activity"),
    SalesHistory("sales_history"),
    SalesDetails("sales_detail"),
    CustomerInfoSalesDetails("add_customer_info", SalesDetails),
    Profile("profile"),
    TxnAll("Txn All", SalesHistory),
    TxnPend("Txn Pend", SalesHistory),
    TxnSaved("Txn Saved", SalesHistory),
    TxnPaid("Txn Paid", SalesHistory),
    TxnDetails("Txn Details", SalesHistory),
    MakeRefund("Make Refund", SalesHistory),
    /**
     * Withdraw, declared much further down, chains to PayPalBalance, giving the three-level path
     * Withdraw, PayPalBalance, Profile.
     */
    PayPalBalance("PayPal Balance", Profile),

    Receipt("receipt"),
    ReceiptEmail("email", Receipt),
    ReceiptText("text", Receipt),
    ReceiptComplete("complete", Receipt),
    ReceiptAddCustomerInfo("add_customer_info", Receipt),

    ReceiptRefund("refund", Receipt),
    ReceiptRefundText("text", ReceiptRefund),
    ReceiptRefundEmail("email", ReceiptRefund),
    ReceiptRefundComplete("complete", ReceiptRefund),

    Checkin("checkin"),
    CheckinDisabled("disabled", Checkin),
    CheckinEnabled("enabled", Checkin),
    CheckinEnabledEmpty("empty", CheckinEnabled),
    CheckinEnabledCustomers("customers", CheckinEnabled),
    CheckinEnabledCharge("charge", CheckinEnabled),

    /**
     * FPTIPayment is a root named "payment", the same name as Payment above; the two trees stay
     * apart because children refer to a constant, not to a name.
     */
    FPTIPayment("payment"),
    FPTIProcessingPayment("processing_payment", FPTIPayment),
    FPTITips("tips", FPTIPayment),
    FPTITipOther("tip_other", FPTITips),
    FPTITipOtherPercentage("percentage", FPTITipOther),
    FPTITipOtherAmount("amount", FPTITipOther),

    FPTIAlert("alert"),
    FPTIEMVTransaction("EMV_transaction"),
    FPTIEMVAlerts("alert_emv"),
    FPTISwiperAlert("alert_swiper"),


    /**
     * These children come after the three roots just above them, which satisfies the
     * forward-reference rule.
     */
    FPTIEMVTransactionConfirm("confirm_amt", FPTIEMVTransaction),
    FPTIEMVTransactionEnterPin("enter_pin", FPTIEMVTransaction),
    FPTIEMVTransactionPinOK("pin_ok", FPTIEMVTransaction),
    FPTIEMVTransactionCanceled("transaction_canceled", FPTIEMVTransaction),
    FPTIEMVTransactionDeclined("transaction_decline", FPTIEMVTransaction),
    FPTIEMVTransactionComplete("transaction_complete", FPTIEMVTransaction),

    FPTIEMVConnectingToReaderAlert("connecting", FPTIEMVAlerts),
    FPTIEMVConnectedToReaderAlert("connected", FPTIEMVAlerts),
    FPTIEMVAutoConnectRetryFailed("autoconnect_retry_failed", FPTIEMVAlerts),
    FPTIEMVDisconnectedFromReaderAlert("disconnected", FPTIEMVAlerts),
    FPTIEMVDisconnectedFromReaderWhenInTxAlert("disconnected_when_in_tx", FPTIEMVAlerts),
    FPTIEMVDisconnectedFromReaderDuringSWUpdateAlert("disconnected_during_sw_update", FPTIEMVAlerts),
    FPTIEMVUpdateSoftwareAlert("alert_update_software", FPTIEMVAlerts),
    FPTIEMVDeviceUpdateSoftwareAlert("device_alert_update_software", FPTIEMVAlerts),
    FPTIEMVDeviceBatteryLowAlert("battery_low", FPTIEMVAlerts),

    FPTISwiperOnLowVolume("volumeprompt", FPTISwiperAlert),
    FPTISwiperMaxReinitializeLimitHit("max_auto_reinitialize_limit_hit", FPTISwiperAlert),
    FPTISwiperIncompatible("compatibilityincompatible", FPTISwiperAlert),
    FPTISwiperSyviviaInitializedRoamExpected("syvivia_initialized_roam_expected", FPTISwiperAlert),
    FPTISwiperReinitializing("reinitializing", FPTISwiperAlert),
    FPTISwiperReaderIn("reader_detected", FPTISwiperAlert),
    FPTISwiperReaderOut("reader_disconnected", FPTISwiperAlert),

    FPTISwiperelp("swipe_help",FPTISwiperAlert),
    FPTISwiperFailure("swipe_failure",FPTISwiperAlert),
    FPTISwiperSuccess("swipe_success", FPTISwiperAlert),

    FPTIAlertLocationOff("location_off", FPTIAlert),
    FPTIAskPermissionToUseLocation("use_location",FPTIAlert),

    Invoice("invoice"),
    Settings("settings"),

    CardReaders("cardreaders"),


    /**
     * FirstTimeSetupBusinessInfo also uses "bizinfo", but under FirstTimeSetup, so the same name
     * appears under two parents.
     */
    BusinessInfo("bizinfo", Settings),
    BusinessInfoPhoto("photo", BusinessInfo),



    FirstTimeSetup("firsttimesetup"),
    FirstTimeSetupWelcome("welcome", FirstTimeSetup),
    FirstTimeSetupBusinessInfo("bizinfo", FirstTimeSetup),
    FirstTimeSetupUserSettings("user_settings", FirstTimeSetup),
    FirstTimeSetupComplete("complete", FirstTimeSetup),

    FirstTimeSetupOrderReader("order_reader", FirstTimeSetup),


    UserSettings("user_settings"),
    TaxSettings("tax", UserSettings),
    TaxSettingsAdd("add", TaxSettings),
    TaxSettingsEdit("edit", TaxSettings),
    TipSettings("tips", UserSettings),
    SignatureSettings("signature", UserSettings),
    PrinterSettings("printers", UserSettings),
    PrinterSettingsDrill("drill", PrinterSettings),

    /**
     * WithdrawPage further down is a separate root that is also named "withdraw".
     */
    Withdraw("withdraw", PayPalBalance),
    Splash("splash"),

    TipSelection("tipselection"),

    Reports("Sales_Reports"),
    ReportsSalesSummary("SalesSummary", Reports),
    ReportsPaymentDetails("PaymentDetails", Reports),
    ReportsUserPage("ByUser", Reports),
    ReportsDatePicker("SpecifyDate", Reports),
    ReportDatePickerStartDate("Start", ReportsDatePicker),
    ReportDatePickerEndDate("End", ReportsDatePicker),

    InvoicingResponseHandler("invoicing response handler"),
    ReceiptSendingController("receipt sending controller"),
    TransactionDetailsReceiptController("Transaction details receipt controller"),
    RefundPresenter("Refund presenter"),
    CardReaderSummaryController("Card Reader Summary Controller"),
    SplashActivity("Splash Activity"),

    WhatsNew("whatsnew"),
    WhatsNewOne("1", WhatsNew),
    WhatsNewTwo("2", WhatsNew),
    WhatsNewThree("3", WhatsNew),

    HelpWithTxnPrefix("help_with_txn"),
    /**
     * The HelpWithTxnChipPin and HelpWithTxnChipSig branches each have five children, named "0" to
     * "4".
     */
    HelpWithTxn("", HelpWithTxnPrefix),
    HelpWithTxnChipPin("chippin", HelpWithTxnPrefix),
    HelpWithTxnChipPin0("0", HelpWithTxnChipPin),
    HelpWithTxnChipPin1("1", HelpWithTxnChipPin),
    HelpWithTxnChipPin2("2", HelpWithTxnChipPin),
    HelpWithTxnChipPin3("3", HelpWithTxnChipPin),
    HelpWithTxnChipPin4("4", HelpWithTxnChipPin),
    HelpWithTxnChipSig("chipsig", HelpWithTxnPrefix),
    HelpWithTxnChipSig0("0", HelpWithTxnChipSig),
    HelpWithTxnChipSig1("1", HelpWithTxnChipSig),
    HelpWithTxnChipSig2("2", HelpWithTxnChipSig),
    HelpWithTxnChipSig3("3", HelpWithTxnChipSig),
    HelpWithTxnChipSig4("4", HelpWithTxnChipSig),

    SupportHelp("supporthelp"),
    SupportAudioRestartCardReader("restartaudiocardreader", SupportHelp),
    ContactCustomerService("contactcustomerservice", SupportHelp),
    SupportHelpHowToSwipeEmpty("howtoswipe", SupportHelp),
    /**
     * SupportHelpHowToSwipeEmpty and SupportHelpHowToSwipe both use "howtoswipe" under
     * SupportHelp, but only SupportHelpHowToSwipe is the parent of the six step pages below.
     */
    SupportHelpHowToSwipe("howtoswipe", SupportHelp),
    SupportHelpHowToSwipeInsert("insert", SupportHelpHowToSwipe),
    SupportHelpHowToSwipeSwipeCard("swipecard", SupportHelpHowToSwipe),
    SupportHelpHowToSwipeSwipeReading("reading", SupportHelpHowToSwipe),
    SupportHelpHowToSwipeSwipeSuccess("success", SupportHelpHowToSwipe),
    SupportHelpHowToSwipeSwipeTryAgain("tryagain", SupportHelpHowToSwipe),
    SupportHelpHowToSwipeMultipleReaders("multiplereadersconnected", SupportHelpHowToSwipe),

    /**
     * CardReaders is a root declared earlier, so these children can refer to it even though they
     * sit after the support pages.
     */
    EmvDeviceInfo("connected", CardReaders),
    EmvCardReaderTroubleshooting("troubleshoot", CardReaders),
    CardReaderDisconnected("disconnected", CardReaders),
    CardReaderFAQ("faq", CardReaders),
    CardReaderTutorial("tutorial", CardReaders),
    CardReaderOrder("ordercardreader", CardReaders),
    VideoTutorial("videotutorial", CardReaders),

    FAQUnknown("undefinedpage", SupportHelp),
    FAQPayPalHereBasics("paypalherebasics", SupportHelp),
    FAQTakingAPayment("takingapayment", SupportHelp),
    FAQPricingAndFees("pricingandfees", SupportHelp),
    FAQSettings("settings", SupportHelp),
    FAQFraudPrevention("fraudprevention", SupportHelp),
    FAQSupport("support", SupportHelp),
    FAQSettingUp("settingup", SupportHelp),
    FAQCheckout("checkout", SupportHelp),
    SendFeedBack("sendfeedback", SupportHelp),
    /**
     * SupportHelpPage is a root with the same name as SupportHelp but has no children; the FAQ
     * pages above all belong to SupportHelp.
     */
    SupportHelpPage("supporthelp"),


    LegalAgreement("legalAgreement"),


    WithdrawPage("withdraw"),
    WithdrawCompletePage("complete", WithdrawPage),
    WithdrawProcessingPage("processing", WithdrawPage),

    /**
     * ManageItems also parents the variation pages and its own "optiondetails" page, a name that
     * ManageProductOptionDetails repeats under ManageProductOptions.
     */
    ManageItems("manageitems", Settings),
    AddItem("additem", Settings),
    AddItemPhoto("addphoto", AddItem),
    AddItemTax("addtax", AddItem),

    EditItem("edititem", Settings),

    EditItemPhoto("addphoto", EditItem),
    EditItemTax("addtax", EditItem),

    AddItemAssociateProductCategory("associate_categories",AddItem),
    EditItemAssociateProductCategory("associate_categories",EditItem),

    AddItemAssociateProductOptions("associate_options",AddItem),
    EditItemAssociateProductOptions("associate_options",EditItem),

    ManageItemsAddProductOption("optiondetails", ManageItems),

    ManageCatalog("managecatalog", Settings),

    ManageProductVariations("variations", ManageItems),
    EditProductVariation("editvariations", ManageItems),
    AddProductVariation("addvariations", ManageItems),

    ManageProductOptions("manageoptions", Settings),
    ManageProductOptionDetails("optiondetails", ManageProductOptions),
    ManageProductOptionAssociateItems("option_associateitems", ManageProductOptions),

    ManageProductCategories("managecategories", Settings),
    ManageProductCategorieDetails("categorydetails", ManageProductCategories),

    SwiperCompatibility("compatibility"),
    SwiperCompatibilityDownload("download", SwiperCompatibility),
    SwiperCompatibilityDownloadIncomplete("incomplete", SwiperCompatibilityDownload),
    SwiperCompatibilityDownloadComplete("complete", SwiperCompatibilityDownload),
    SideLoader("sideloader"),
    SideLoaderTakePayment("takepayment", SideLoader),
    SideLoaderReturn("return", SideLoader),
    SideLoaderReturnInvoiceID("", SideLoaderReturn),
    /**
     * The lone semicolon ends the constant list so that fields and constructors can follow.
     */
    ;

    /**
     * The Page is kept private; every exposed method is delegated to it.
     */
    private Page _page;

    /**
     * Builds a root page: no parent is set on the builder before create is called.
     */
    Pages(String name)
    {
        PageBuilder builder = new PageBuilder();
        builder.setName(name);
        _page = builder.create();
    }

    /**
     * Builds a child page: the parent is set before create. Because Pages implements Page, another
     * constant can be passed here directly.
     */
    Pages(String name, Page parent)
    {
        PageBuilder builder = new PageBuilder();
        builder.setName(name);
        builder.setParent(parent);
        _page = builder.create();
    }

    /**
     * These accessors answer only from the built Page, since the enum keeps no other state.
     */
    @Override
    public Page getParent() {
        return _page.getParent();
    }

    @Override
    public boolean hasParent() {
        return _page.hasParent();
    }

    @Override
    public String getPageName() {
        return _page.getPageName();
    }

    @Override
    public Map<String, String> getAdditionalInfo() {
        return _page.getAdditionalInfo();
    }

    /**
     * Renames the Page shared by every user of this constant, anywhere in the app.
     */
    @Override
    public void setPageName(String pageName) {
        _page.setPageName(pageName);
    }

    /**
     * The full name is worked out by the built Page; the enum does not join parent names itself.
     */
    @Override
    public String getFullPageName() {
        return _page.getFullPageName();
    }

    @Override
    public Map<String, String> getParameters() {
        return _page.getParameters();
    }

    /**
     * Like setPageName, this writes into the Page that every user of this constant shares.
     */
    @Override
    public void setCustomParameters(Map<String, String> parameters) {
        _page.setCustomParameters(parameters);
    }
}

/*
 * Gives the app one fixed Link object for each tracked user action, pairing the page where the
 * action happens with a short action name. Each enum constant passes its page and name to the
 * constructor, which builds a Link through LinkBuilder once, when the enum class initializes, and
 * stores it in the constant. The four Link methods then forward to that stored link, so a constant
 * can be handed anywhere a Link is expected. Each constant is one shared instance, so any state
 * its stored link keeps through setCustomParameters is shared by every caller of that constant.
 */
package com.paypal.here.services.reporting;

import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.LinkBuilder;
import com.paypal.merchantcore.reporting.Page;

import java.util.Map;

/**
 * List of Application-specific Links.
 */

public enum Links implements Link {
    /**
     * Pages.Login also carries LoginRegister further down with "register"; both constants give the
     * same page, so only their name strings tell them apart.
     */
    Login(Pages.Login, "Login"),

    /**
     * For the mode switches the page is the screen being left: constants ending in FromBarcode
     * carry OrderEntryBarcode, and those ending in FromItemList or FromItems carry OrderEntryItem.
     * The name string is the mode being entered, so "numMode" appears on both pages.
     */
    OrderEntrySwitchToBarcodeFromItemList(Pages.OrderEntryItem, "barcode"),
    OrderEntrySwitchToNumpadFromBarcode(Pages.OrderEntryBarcode, "numMode"),
    OrderEntrySwitchToCalculatorFromBarcode(Pages.OrderEntryBarcode, "calculatorMode"),
    OrderEntrySwitchToItemListFromBarcode(Pages.OrderEntryBarcode, "listmode"),
    OrderEntrySwitchToNumpadFromItems(Pages.OrderEntryItem, "numMode"),
    OrderEntrySwitchToCalculatorFromItems(Pages.OrderEntryItem, "calculatorMode"),
    OrderEntryManageItemHintPressed(Pages.OrderEntryItem, "manageitems_tip"),
    OrderEntryItemSearch(Pages.OrderEntryItem, "search"),
    OrderEntryCancelItemSearch(Pages.OrderEntryItem, "searchcancel"),
    OrderEntryManageItemsFromItemList(Pages.OrderEntryItem, "manageitems"),
    /**
     * These item-add names are kept exactly as written: "addItem" is mixed case beside
     * "additem_var" and "additem_frac", and the Cart page uses "additem" in lower case, so the two
     * spellings reach the Link as different strings.
     */
    OrderEntryItemSelectedFromItemEntry(Pages.OrderEntryItem, "addItem"),
    OrderEntryVariableItemSelectedFromItemEntry(Pages.OrderEntryItem, "additem_var"),
    OrderEntryFractionalQtItemSelectedFromItemEntry(Pages.OrderEntryItem, "additem_frac"),
    /**
     * Each scan outcome is its own constant rather than a parameter, so a new outcome needs a new
     * constant with its own name string on OrderEntryBarcode.
     */
    OrderEntryScanItemFound(Pages.OrderEntryBarcode, "item_scanned_found"),
    OrderEntryScanItemFoundMultiple(Pages.OrderEntryBarcode, "item_scanned_found_multiple"),
    OrderEntryScanItemNotFound(Pages.OrderEntryBarcode, "item_scanned_notfound"),
    OrderEntryScanItemFoundPopup(Pages.OrderEntryBarcode, "item_scanned_popup"),

    /**
     * Generic names such as "next" and "back" recur on FPTITips, FPTITipOtherPercentage and
     * FPTITipOtherAmount, so the page carried with each constant is what keeps, for example,
     * FPTITipsBack and FPTITipOtherAmountBack apart.
     */
    FPTITipsNext(Pages.FPTITips, "next"),
    FPTITipsBack(Pages.FPTITips, "back"),
    FPTITipsNoTip(Pages.FPTITips, "notip"),
    FPTITipsTipSelect(Pages.FPTITips, "tipselect"),
    FPTITipsOther(Pages.FPTITips, "other"),
    /**
     * The two mode-change constants record the page being left and the mode chosen: leaving
     * FPTITipOtherPercentage reports "amount", and leaving FPTITipOtherAmount reports
     * "percentage".
     */
    FPTITipOtherChangeFromPercentageToAmount(Pages.FPTITipOtherPercentage, "amount"),
    FPTITipOtherPercentageNext(Pages.FPTITipOtherPercentage, "next"),
    FPTITipOtherPercentageBack(Pages.FPTITipOtherPercentage, "back"),
    FPTITipOtherAmountBack(Pages.FPTITipOtherAmount, "back"),
    /**
     * The reported name follows the string, not the constant name: FPTITipOtherAmountNext reports
     * "done", while FPTITipOtherPercentageNext reports "next".
     */
    FPTITipOtherAmountNext(Pages.FPTITipOtherAmount, "done"),
    FPTITipOtherChangeFromAmountToPercentage(Pages.FPTITipOtherAmount, "percentage"),

    /**
     * The three choices on the software update alert share one page; "contactCS" also appears on
     * PaymentOptionsHelp and is told apart there by page.
     */
    FPTIEMVInstallUpdateDelayed(Pages.FPTIEMVUpdateSoftwareAlert, "later"),
    FPTIEMVInstallPageContactCustomerServiceLink(Pages.FPTIEMVUpdateSoftwareAlert, "contactCS"),
    FPTIEMVInstallNow(Pages.FPTIEMVUpdateSoftwareAlert, "install"),

    /**
     * The check flow gives each screen its own page, so the front and back capture screens can
     * reuse the same "cancel", "retake" and "accept" names.
     */
    BackCheckMemo(Pages.CheckGrandChildMemo, "back"),
    NextCheckMemo(Pages.CheckGrandChildMemo, "next"),
    BackCheckHowTo(Pages.CheckGrandChildHowTo, "back"),
    ScanCheckHowTo(Pages.CheckGrandChildHowTo, "scan"),
    SkipCheckHowTo(Pages.CheckGrandChildHowTo, "skip"),
    CancelFrontCheckCapture(Pages.CheckGrandChildFront, "cancel"),
    RetakeFrontCheckCapture(Pages.CheckGrandChildFront, "retake"),
    AcceptFrontCheckCapture(Pages.CheckGrandChildFront, "accept"),
    CancelBackCheckCapture(Pages.CheckGrandChildBack, "cancel"),
    RetakeBackCheckCapture(Pages.CheckGrandChildBack, "retake"),
    AcceptBackCheckCapture(Pages.CheckGrandChildBack, "accept"),

    /**
     * The receipt choices use one set of four names here on PaymentComplete and again on
     * RefundComplete; only the page tells a sale receipt choice from a refund receipt choice.
     */
    TextReceiptOptions(Pages.PaymentComplete, "text"),
    EmailReceiptOptions(Pages.PaymentComplete, "email"),
    PrintReceiptOptions(Pages.PaymentComplete, "print"),
    NoneReceiptOptions(Pages.PaymentComplete, "nothanks"),

    RefundTextReceiptOptions(Pages.RefundComplete,"text"),
    RefundEmailReceiptOptions(Pages.RefundComplete,"email"),
    RefundPrintReceiptOptions(Pages.RefundComplete,"print"),
    RefundNoneReceiptOptions(Pages.RefundComplete,"nothanks"),

    //merchant reports summary
    ChangeViewMerchantReportsSummary(Pages.ReportsSalesSummary, "ChangeView"),
    /**
     * Report summary names are capitalised strings such as "Daily" and "Back", unlike the
     * lower-case names of the cart links, and are passed through as written.
     */
    DailyMerchantReportsSummary(Pages.ReportsSalesSummary, "Daily"),
    WeeklyMerchantReportsSummary(Pages.ReportsSalesSummary, "Weekly"),
    MonthlyMerchantReportsSummary(Pages.ReportsSalesSummary, "Monthly"),
    YearlyMerchantReportsSummary(Pages.ReportsSalesSummary, "Yearly"),
    SpecifyDateMerchantReportsSummary(Pages.ReportsSalesSummary, "SpecifyDate"),
    DateBackMerchantReportsSummary(Pages.ReportsSalesSummary, "DateBack"),
    DateForwardMerchantReportsSummary(Pages.ReportsSalesSummary, "DateForward"),
    /**
     * Export is split into one constant per step, opening the export choice and then email, CSV,
     * print or cancel, all reported on the summary page.
     */
    ExportMerchantReportsSummary(Pages.ReportsSalesSummary, "Export"),
    ExportEmailMerchantReportsSummary(Pages.ReportsSalesSummary, "ExportEmail"),
    ExportCSVwMerchantReportsSummary(Pages.ReportsSalesSummary, "ExportCSV"),
    ExportPrintMerchantReportsSummary(Pages.ReportsSalesSummary, "ExportPrint"),
    ExportCancelMerchantReportsSummary(Pages.ReportsSalesSummary, "ExportCancel"),
    ViewDetailsMerchantReportsSummary(Pages.ReportsSalesSummary, "ViewDetails"),
    BackMerchantReportsSummary(Pages.ReportsSalesSummary, "Back"),
    RetryMerchantReportsSummary(Pages.ReportsSalesSummary, "Retry"),

    /**
     * Although listed with the summary links, this constant carries ReportsPaymentDetails, so it
     * reports "Retry" under the details page while RetryMerchantReportsSummary reports the same
     * name under the summary page.
     */
    RetryMerchantReportsDetails(Pages.ReportsPaymentDetails, "Retry"),

    //merchant reports details
    BackMerchantReportDetails(Pages.ReportsPaymentDetails, "Back"),
    ViewUserMerchantReportDetails(Pages.ReportsPaymentDetails, "ViewUser"),

    //merchant reports user
    BackMerchantReportsByUser(Pages.ReportsUserPage, "Back"),

    /**
     * Start and end date pickers are separate pages, so their "Cancel" and "Done" names do not
     * collide.
     */
    CancelReportStartDatePicker(Pages.ReportDatePickerStartDate, "Cancel"),
    DoneReportStartDatePicker(Pages.ReportDatePickerStartDate, "Done"),
    CancelReportEndDatePicker(Pages.ReportDatePickerEndDate, "Cancel"),
    DoneReportEndDatePicker(Pages.ReportDatePickerEndDate, "Done"),

    // Payment
    CashPaymentOptions(Pages.PaymentOptions, "cash"),
    /**
     * Several names here differ from the constant names: the credit option reports "cardmanual"
     * and the PayPal option reports "checkin", so the reported value cannot be derived from the
     * constant name.
     */
    CheckPaymentOptions(Pages.PaymentOptions, "check"),
    CreditPaymentOptions(Pages.PaymentOptions, "cardmanual"),
    InvoicePaymentOptions(Pages.PaymentOptions, "invoice"),
    PaypalPaymentOptions(Pages.PaymentOptions, "checkin"),
    BackPaymentOptions(Pages.PaymentOptions, "back"),
    CardReaderStatusPaymentOptions(Pages.PaymentOptions, "cardreaderstatus"),
    UpdateCardReaderPaymentOptions(Pages.PaymentOptions, "updatecardreader"),
    /**
     * These three card-reader names recur exactly on the Cart page, where they are told apart by
     * page alone.
     */
    EMVInsertPaymentOptions(Pages.PaymentOptions, "payment_EMV_insert"),
    EMVSwipePaymentOptions(Pages.PaymentOptions, "payment_EMV_swipe"),
    AudioSwipePaymentOptions(Pages.PaymentOptions, "payment_swipe"),

    PaymentErrorAlertTryAgain(Pages.PaymentError, "tryagain"),
    PaymentErrorAlertCancel(Pages.PaymentError, "cancel"),

    OrderCardReaderPaymentOptionsHelp(Pages.PaymentOptionsHelp, "ordercardreader"),
    TroubleShootPaymentOptionsHelp(Pages.PaymentOptionsHelp, "troubleshootconnection"),
    PairAndConnectPaymentOptionsHelp(Pages.PaymentOptionsHelp, "pairandconnect"),
    ContactCSPaymentOptionsHelp(Pages.PaymentOptionsHelp, "contactCS"),


    // Splash
    CreateSplash(Pages.Splash, "create"),
    /**
     * The splash "login" name is separate from the "login" names on LoginPassword, LoginPin and
     * the re-login pages because each carries a different page.
     */
    LoginSplash(Pages.Splash, "login"),

    // Store Login
    LoginRegister(Pages.Login, "register"),

    // Store Login with Password
    LoginLoginPassword(Pages.LoginPassword, "login"),
    /**
     * The password and PIN login pages expose the same five names, login, changeMode, forgot,
     * switch and back, so the page is the only difference within each pair such as
     * ForgotLoginPassword and ForgotLoginPin.
     */
    ChangeModeLoginPassword(Pages.LoginPassword, "changeMode"),
    ForgotLoginPassword(Pages.LoginPassword, "forgot"),
    SwitchLoginPassword(Pages.LoginPassword, "switch"),
    BackLoginPassword(Pages.LoginPassword, "back"),

    // Store Login with PIN
    LoginLoginPin(Pages.LoginPin, "login"),
    ChangeModeLoginPin(Pages.LoginPin, "changeMode"),
    ForgotLoginPin(Pages.LoginPin, "forgot"),
    SwitchLoginPin(Pages.LoginPin, "switch"),
    BackLoginPin(Pages.LoginPin, "back"),

    // Store Re-Login with Password
    LoginReloginPassword(Pages.ReLoginPassword, "login"),
    /**
     * Re-login pages offer only login and cancel, again split into password and PIN pages.
     */
    CancelReloginPassword(Pages.ReLoginPassword, "cancel"),

    // Store Re-Login with Pin
    LoginReloginPin(Pages.ReLoginPin, "login"),
    CancelReloginPin(Pages.ReLoginPin, "cancel"),


    // Cart
    SettingsCart(Pages.Cart, "settings"),
    /**
     * Cart links cover buttons on the cart screen and also card-reader events, all reported
     * against the same Cart page.
     */
    ChargeCart(Pages.Cart, "charge"),
    CheckinCart(Pages.Cart, "checkin"),
    CardReaderStatusCart(Pages.Cart, "cardreaderstatus"),
    AddItemCart(Pages.Cart, "additem"),
    DiscountCart(Pages.Cart, "discount"),
    TaxCart(Pages.Cart, "tax"),
    ItemInfoCart(Pages.Cart, "iteminfo"),
    ClearOrderCart(Pages.Cart, "clearorder"),
    PaymentEMVCart(Pages.Cart, "payment_EMV_insert"),
    PaymentSwipeCart(Pages.Cart, "payment_swipe"),
    TotalTappedCart(Pages.Cart, "cart_total_tap"),
    CartEMVSwipe(Pages.Cart, "payment_EMV_swipe"),
    AccesabilityCart(Pages.Cart, "accessibility_enabled" ),

    /**
     * Reader status popups encode the reader type in the name: EMV variants end in "_emv" while
     * the audio ones use the bare "cardstatus_" form.
     */
    CartSwiperPopupEMVConnected(Pages.Cart, "cardstatus_connected_emv"),
    CartSwiperPopupEMVDisconnected(Pages.Cart, "cardstatus_disconnected_emv"),
    CartSwiperPopupEMVBatteryLow(Pages.Cart, "cardstatus_batterylow_emv"),
    CartSwiperPopupEMVSoftwareUpdate(Pages.Cart, "cardstatus_softwareupdate_emv"),
    CartSwiperPopupAudioConnected(Pages.Cart, "cardstatus_connected"),
    CartSwiperPopupAudioDisconnected(Pages.Cart, "cardstatus_disconnected"),
    CartSwiperPopupAudioUnsupported(Pages.Cart, "cardstatus_unsupported"),

    //CartTax
    TaxItemSelectCart(Pages.CartTax,"itemselect"),
    /**
     * Selecting a tax line and finishing are separate links on CartTax.
     */
    TaxItemDoneCart(Pages.CartTax,"done"),

    // Cart Discount Percentage

    DiscountPercentageDone(Pages.CartDiscountPercentage, "done"),
    /**
     * The discount pages mirror the tip pages: each carries done and cancel plus the name of the
     * other mode it can switch to, "amount" from the percentage page and "percentage" from the
     * amount page.
     */
    DiscountPercentageCancel(Pages.CartDiscountPercentage, "cancel"),
    DiscountPercentageAmount(Pages.CartDiscountPercentage, "amount"),

    // Cart Discount Amount
    DiscountAmountDone(Pages.CartDiscountAmount, "done"),
    DiscountAmountCancel(Pages.CartDiscountAmount, "cancel"),
    DiscountAmountPercentage(Pages.CartDiscountAmount, "percentage"),

    // Cart Quantity Item Custom Item
    CustomItemQuantityEditDone(Pages.CartQuantityItemCustom, "done"),
    /**
     * Custom and library items share done, cancel, remove, increment, decrement, tax and itemqty;
     * only custom items add itemname and itemprice.
     */
    CustomItemQuantityEditCancel(Pages.CartQuantityItemCustom, "cancel"),
    CustomItemQuantityEditRemove(Pages.CartQuantityItemCustom, "remove"),
    CustomItemQuantityEditIncrement(Pages.CartQuantityItemCustom, "increment"),
    CustomItemQuantityEditDecrement(Pages.CartQuantityItemCustom, "decrement"),
    CustomItemQuantityEditTax(Pages.CartQuantityItemCustom, "tax"),
    CustomItemQuantityEditItemQty(Pages.CartQuantityItemCustom, "itemqty"),
    CustomItemQuantityEditItemName(Pages.CartQuantityItemCustom, "itemname"),
    CustomItemQuantityEditItemPrice(Pages.CartQuantityItemCustom, "itemprice"),

    // Cart Quantity Item Library
    LibraryItemQuantityEditDone(Pages.CartQuantityItemLibrary, "done"),
    /**
     * Library items replace the name and price links with select_option and select_variation; the
     * overlapping names are told apart from the custom ones by page.
     */
    LibraryItemQuantityEditCancel(Pages.CartQuantityItemLibrary, "cancel"),
    LibraryItemQuantityEditRemove(Pages.CartQuantityItemLibrary, "remove"),
    LibraryItemQuantityEditIncrement(Pages.CartQuantityItemLibrary, "increment"),
    LibraryItemQuantityEditDecrement(Pages.CartQuantityItemLibrary, "decrement"),
    LibraryItemQuantityEditTax(Pages.CartQuantityItemLibrary, "tax"),
    LibraryItemQuantityEditItemQty(Pages.CartQuantityItemLibrary, "itemqty"),
    LibraryItemQuantityEditItemSelectOption(Pages.CartQuantityItemLibrary, "select_option"),
    LibraryItemQuantityEditItemSelectVariation(Pages.CartQuantityItemLibrary, "select_variation"),

    // Cash
    CashNext(Pages.Cash, "next"),
    /**
     * "cashregister" also appears on ReceiptComplete and ReceiptRefundComplete, each time
     * separated by page.
     */
    CashBack(Pages.Cash, "back"),
    CashRegister(Pages.Cash, "cashregister"),

    // Manual CC Entry
    ManualCCNext(Pages.ManualCCEntryCard, "next"),
    /**
     * Besides next and back, manual entry reports switching to a reader with "payment_EMV" and
     * "payment_swipe"; "payment_EMV" here has no "_insert" suffix, unlike the Cart and
     * PaymentOptions name.
     */
    ManualCCBack(Pages.ManualCCEntryCard, "back"),
    ManualCCEntryEMVPayment(Pages.ManualCCEntryCard, "payment_EMV"),
    ManualCCEntrySwipePayment(Pages.ManualCCEntryCard, "payment_swipe"),

    // Invoice
    InvoiceBack(Pages.Invoice, "back"),
    /**
     * Invoice dates come as two links, general and specific, beside back and next.
     */
    InvoiceNext(Pages.Invoice, "next"),
    InvoiceDateGeneral(Pages.Invoice, "date_general"),
    InvoiceDateSpecific(Pages.Invoice, "date_spedific"),

    // Receipt Email
    ReceiptEmailBack(Pages.ReceiptEmail, "back"),
    ReceiptEmailNext(Pages.ReceiptEmail, "next"),

    // Receipt Text
    ReceiptTextBack(Pages.ReceiptText, "back"),
    ReceiptTextNext(Pages.ReceiptText, "next"),

    // Receipt Complete
    ReceiptCompleteNewSale(Pages.ReceiptComplete, "newsale"),
    /**
     * "newsale" and "newsale_check" are two separate links here, and the refund complete page
     * repeats both under its own page.
     */
    ReceiptCompleteNewSaleCheck(Pages.ReceiptComplete, "newsale_check"),
    ReceiptCompleteAddCustomerInfo(Pages.ReceiptComplete, "add_customer_info"),
    ReceiptCompleteCashRegister(Pages.ReceiptComplete, "cashregister"),

      // Receipt Add Customer Info
    ReceiptAddCustomerInfoBack(Pages.ReceiptAddCustomerInfo, "back"),
    ReceiptAddCustomerInfoDone(Pages.ReceiptAddCustomerInfo, "done"),

    // Receipt Refund Email
    RefundReceiptEmailBack(Pages.ReceiptRefundEmail, "back"),
    /**
     * Refund receipt pages are separate from the sale receipt pages, so their back and next names
     * report under ReceiptRefundEmail and ReceiptRefundText.
     */
    RefundReceiptEmailNext(Pages.ReceiptRefundEmail, "next"),

    // Receipt Refund SMS
    RefundReceiptSMSBack(Pages.ReceiptRefundText, "back"),
    /**
     * The SMS constants carry the ReceiptRefundText page.
     */
    RefundReceiptSMSNext(Pages.ReceiptRefundText, "next"),

    // Receipt Refund Complete
    RefundReceiptCompleteCashRegister(Pages.ReceiptRefundComplete, "cashregister"),
    RefundReceiptCompleteNewSale(Pages.ReceiptRefundComplete, "newsale"),
    RefundReceiptCompleteNewSaleCheck(Pages.ReceiptRefundComplete, "newsale_check"),

    // order a card reader
    OrderFreeCardReaderYes(Pages.SwiperCompatibilityDownloadComplete, "yes"),
    OrderFreeCardReaderNo(Pages.SwiperCompatibilityDownloadComplete, "no"),

    /**
     * The first-time setup order page reports the outcomes "sent" and "error" as links, as well as
     * the user's "no_thanks".
     */
    OrderCardReaderSent(Pages.FirstTimeSetupOrderReader, "sent"),
    OrderCardReaderError(Pages.FirstTimeSetupOrderReader, "error"),
    OrderCardReaderNoThanks(Pages.FirstTimeSetupOrderReader, "no_thanks"),

    // checkin
    CheckinDisabledAllow(Pages.CheckinDisabled, "allow"),
    /**
     * Each check-in state is its own page, disabled, enabled with no customers, enabled with
     * customers and charging, so shared names like "refresh" and "disable" are told apart by page.
     */
    CheckinEnabledEmptyRefresh(Pages.CheckinEnabledEmpty, "refresh"),
    CheckinEnabledEmptyDisable(Pages.CheckinEnabledEmpty, "disable"),
    CheckinEnabledEmptyProfile(Pages.CheckinEnabledEmpty, "profile"),
    CheckinEnabledCustomersRefresh(Pages.CheckinEnabledCustomers, "refresh"),
    CheckinEnabledCustomersDisable(Pages.CheckinEnabledCustomers, "disable"),
    CheckinEnabledCustomersSelectCustomer(Pages.CheckinEnabledCustomers, "selectcustomer"),
    CheckinEnabledCustomersDeselectCustomer(Pages.CheckinEnabledCustomers, "deselectcustomer"),
    CheckinEnabledChargeCharge(Pages.CheckinEnabledCharge, "charge"),
    CheckinEnabledChargeCancel(Pages.CheckinEnabledCharge, "cancel"),

    // Manage Items
    ManageItemsItemTip(Pages.ManageItems, "additem_tip"),
    /**
     * The search names search, searchclear and searchcancel recur on ManageProductOptions and
     * ManageProductCategories.
     */
    ManageItemsItemSearch(Pages.ManageItems, "search"),
    ManageItemsItemSearchClear(Pages.ManageItems, "searchclear"),
    ManageItemsItemSearchCancel(Pages.ManageItems, "searchcancel"),

    // Edit Item
    EditItemVariations(Pages.EditItem, "item_variations"),
    /**
     * Edit and add item pages carry the same seven names; scan_found and scan_unfound report the
     * barcode lookup result against the page being edited.
     */
    EditItemOptions(Pages.EditItem, "item_options"),
    EditItemCategories(Pages.EditItem, "item_categories"),
    EditItemScanBarcode(Pages.EditItem, "scan_barcode"),
    EditItemBarcodeHelp(Pages.EditItem, "barcode_help"),
    EditItemBarcodeFound(Pages.EditItem, "scan_found"),
    EditItemBarcodeUnFound(Pages.EditItem, "scan_unfound"),

    // Add Item
    AddItemVariations(Pages.AddItem, "item_variations"),
    AddItemOptions(Pages.AddItem, "item_options"),
    AddItemCategories(Pages.AddItem, "item_categories"),
    AddItemScanBarcode(Pages.AddItem, "scan_barcode"),
    AddItemBarcodeHelp(Pages.AddItem, "barcode_help"),
    AddItemBarcodeFound(Pages.AddItem, "scan_found"),
    AddItemBarcodeUnFound(Pages.AddItem, "scan_unfound"),

    // Edit Variation
    EditVariationScanBarcode(Pages.EditProductVariation, "scan_barcode"),

    // Add Variation
    AddVariationScanBarcode(Pages.AddProductVariation, "scan_barcode"),

    // Manage Product Options
    ManageProductOptionsTip(Pages.ManageProductOptions, "addoption_tip"),
    ManageProductOptionsSearch(Pages.ManageProductOptions, "search"),
    ManageProductOptionsSearchClear(Pages.ManageProductOptions, "searchclear"),
    ManageProductOptionsSearchCancel(Pages.ManageProductOptions, "searchcancel"),

    // Manage Product Categories
    ManageProductCategoryTip(Pages.ManageProductCategories, "addoption_tip"),
    /**
     * ManageProductCategoryTip reports "addoption_tip", the same string as
     * ManageProductOptionsTip, so only the page separates the two.
     */
    ManageProductCategorySearch(Pages.ManageProductCategories, "search"),
    ManageProductCategorySearchClear(Pages.ManageProductCategories, "searchclear"),
    ManageProductCategorySearchCancel(Pages.ManageProductCategories, "searchcancel"),

    // Settings
    SettingsBizInfo(Pages.Settings, "bizinfo"),
    /**
     * One constant per settings row, all on the Settings page.
     */
    SettingsCurrentSale(Pages.Settings, "currentsale"),
    SettingsSalesActivity(Pages.Settings, "salesactivity"),
    SettingsManageItems(Pages.Settings, "manageitems"),
    SettingsCardReaders(Pages.Settings, "cardreaders"),
    SettingsUserSettings(Pages.Settings, "user_settings"),
    SettingsSupportHelp(Pages.Settings, "supporthelp"),
    SettingsLegalAgreement(Pages.Settings, "legalagreement"),
    SettingsLogout(Pages.Settings, "logout"),

    // User Settings
    UserSettingsTax(Pages.UserSettings, "tax"),
    UserSettingsTips(Pages.UserSettings, "tips"),
    UserSettingsPrinters(Pages.UserSettings, "printers"),
    UserSettingsSignature(Pages.UserSettings, "signature"),
    /**
     * Discount on and off are two links rather than one link with a state parameter.
     */
    UserSettingsDiscountOn(Pages.UserSettings, "discount_on"),
    UserSettingsDiscountOff(Pages.UserSettings, "discount_off"),

    //Business Photo Settings
    MerchantPhotoAdded(Pages.BusinessInfoPhoto, "added"),

    // Tax Settings
    TaxSettingsBack(Pages.TaxSettings, "back"),
    /**
     * Tax settings report back, the on and off toggles, include and exclude, and the select and
     * add actions as separate names.
     */
    TaxSettingsOn(Pages.TaxSettings, "on"),
    TaxSettingsOff(Pages.TaxSettings, "off"),
    TaxSettingsSelect(Pages.TaxSettings, "tax_select"),
    TaxSettingsInclude(Pages.TaxSettings, "include"),
    TaxSettingsExclude(Pages.TaxSettings, "exclude"),
    TaxSettingsAdd(Pages.TaxSettings, "tax_add"),

    // Signature Settings
    SignatureSettingsOn(Pages.SignatureSettings, "on"),
    SignatureSettingsOff(Pages.SignatureSettings, "off"),

    // Printer Settings
    PrinterSettingsOn(Pages.PrinterSettings, "on"),
    PrinterSettingsOff(Pages.PrinterSettings, "off"),
    PrinterSettingsDrillStar(Pages.PrinterSettings, "printer_drill_star"),
    PrinterSettingsDrillZenrato(Pages.PrinterSettings, "printer_drill_zenrato"),
    /**
     * Drill-down constants carry PrinterSettingsDrill, while the two drill-entry constants above
     * still report on PrinterSettings with a printer-specific name.
     */
    PrinterSettingsDrillCashDrawerOn(Pages.PrinterSettingsDrill, "cash_on"),
    PrinterSettingsDrillCashDrawerOff(Pages.PrinterSettingsDrill, "cash_off"),
    PrinterSettingsDrillCashDrawerOpenSuccess(Pages.PrinterSettingsDrill, "cash_open_success"),
    PrinterSettingsDrillCashDrawerOpenFailure(Pages.PrinterSettingsDrill, "cash_open_failure"),
    PrinterSettingsDrillPrinterSelect(Pages.PrinterSettingsDrill, "printer_select"),

    // Add Tax Settings
    AddTaxCancel(Pages.TaxSettingsAdd, "cancel"),
    AddTaxDone(Pages.TaxSettingsAdd, "done"),
    AddTaxDefault(Pages.TaxSettingsAdd, "default"),

    // Edit Tax Settings
    EditTaxCancel(Pages.TaxSettingsEdit, "cancel"),
    /**
     * Editing a tax repeats cancel, done and default from adding one, and adds delete.
     */
    EditTaxDone(Pages.TaxSettingsEdit, "done"),
    EditTaxDefault(Pages.TaxSettingsEdit, "default"),
    EditTaxDelete(Pages.TaxSettingsEdit, "delete"),

    // Tip Settings
    TipSettingsBack(Pages.TipSettings, "back"),
    TipSettingsOff(Pages.TipSettings, "off"),
    TipSettingsOn(Pages.TipSettings, "on"),
    /**
     * Default tip in percent and in amount are separate names, "default_perc" and "default_amt".
     */
    TipSettingsDefaultPercent(Pages.TipSettings, "default_perc"),
    TipSettingsDefaultAmount(Pages.TipSettings, "default_amt"),

    // Profile
    LogoutProfile(Pages.Profile, "Logout"),

    // Sales Details
    SendReceiptSalesDetail(Pages.SalesDetails, "send_receipt"),
    RefundSalesDetail(Pages.SalesDetails, "refund"),
    TakeInvoiceSalesDetail(Pages.SalesDetails, "invoice_take"),
    DeleteInvoiceSalesDetail(Pages.SalesDetails, "invoice_delete"),
    AddCustomerInfoSalesDetail(Pages.SalesDetails, "add_customer_info"),
    PrintSalesDetail(Pages.SalesDetails, "print"),
    /**
     * These two refund constants carry EMVRefund, not SalesDetails, so they report on the refund
     * page even though they sit with the sales details links.
     */
    RefundCardPresentSalesDetail(Pages.EMVRefund, "card_present"),
    RefundCardNotPresentSalesDetail(Pages.EMVRefund, "card_not_present"),

    // Sales Details Add Customer Info
    SalesDetailsAddCustomerInfoBack(Pages.CustomerInfoSalesDetails, "back"),
    SalesDetailsAddCustomerInfoDone(Pages.CustomerInfoSalesDetails, "done"),

    // Transactions
    // All
    BackTxnAll(Pages.TxnAll, "Back"),
    /**
     * The four transaction list pages TxnAll, TxnPaid, TxnPend and TxnSaved each carry the same
     * seven names, so AllTxnPaid reports "All" on TxnPaid: the page is the tab showing and the
     * name is the tab or button chosen.
     */
    AllTxnAll(Pages.TxnAll, "All"),
    PendTxnAll(Pages.TxnAll, "Pend"),
    SavedTxnAll(Pages.TxnAll, "Saved"),
    PaidTxnAll(Pages.TxnAll, "Paid"),

    DetailsTxnAll(Pages.TxnAll, "Details"),
    RefreshTxnAll(Pages.TxnAll, "Refresh"),

    // Paid
    BackTxnPaid(Pages.TxnPaid, "Back"),
    AllTxnPaid(Pages.TxnPaid, "All"),
    PendTxnPaid(Pages.TxnPaid, "Pend"),
    SavedTxnPaid(Pages.TxnPaid, "Saved"),
    PaidTxnPaid(Pages.TxnPaid, "Paid"),

    DetailsTxnPaid(Pages.TxnPaid, "Details"),
    RefreshTxnPaid(Pages.TxnPaid, "Refresh"),

    // Pending
    BackTxnPending(Pages.TxnPend, "Back"),
    AllTxnPending(Pages.TxnPend, "All"),
    PendTxnPending(Pages.TxnPend, "Pend"),
    SavedTxnPending(Pages.TxnPend, "Saved"),
    PaidTxnPending(Pages.TxnPend, "Paid"),

    DetailsTxnPending(Pages.TxnPend, "Details"),
    RefreshTxnPending(Pages.TxnPend, "Refresh"),

    // Saved
    BackTxnSaved(Pages.TxnSaved, "Back"),
    AllTxnSaved(Pages.TxnSaved, "All"),
    PendTxnSaved(Pages.TxnSaved, "Pend"),
    SavedTxnSaved(Pages.TxnSaved, "Saved"),
    PaidTxnSaved(Pages.TxnSaved, "Paid"),

    DetailsTxnSaved(Pages.TxnSaved, "Details"),
    RefreshTxnSaved(Pages.TxnSaved, "Refresh"),

    // Fund Activity
    // Withdraw
    BalanceWithdraw(Pages.Withdraw, "Balance"),
    /**
     * Withdraw names are capitalised, like the transaction names, and are passed through as
     * written.
     */
    SubmitWithdraw(Pages.Withdraw, "Submit"),
    AccountsWithdraw(Pages.Withdraw, "Accounts"),

    EmvOrderNewCardReader(Pages.CardReaders, "order_new"),

    /**
     * The failed auto-connect screen offers troubleshooting or dismissing.
     */
    TroubleshootAutoConnectFailed(Pages.FPTIEMVAutoConnectRetryFailed, "troubleshooting"),
    DismissAutoConnectFailed(Pages.FPTIEMVAutoConnectRetryFailed, "dismiss"),

    // Contact Customer Service
    EmailCustomerService(Pages.ContactCustomerService, "emailcustomerservice"),
    CallCustomerService(Pages.ContactCustomerService, "callcustomerservice"),

    // Sales Activity
    SalesActivityWithdraw(Pages.SalesActivity, "withdraw"),
    /**
     * Sales activity links each open one of its sections, or go back.
     */
    SalesActivitySalesHistory(Pages.SalesActivity, "sales_history"),
    SalesActivitySalesDetail(Pages.SalesActivity, "sales_detail"),
    SalesActivityBack(Pages.SalesActivity, "back"),
    SalesActivitySalesReports(Pages.SalesActivity, "sales_reports"),

    // Withdraw Complete Page
    WithdrawCompleteDone(Pages.WithdrawCompletePage, "done"),
    /**
     * The withdraw complete page reports a plain done and a checkmark done as separate names.
     */
    WithdrawCompleteDoneCheckmark(Pages.WithdrawCompletePage, "done_checkmark"),

    AppRatingNotNow(Pages.AppRatingAlert,"not_now"),
    /**
     * Star ratings report the digit strings "1" to "5" as names, one constant each, beside
     * "not_now" on the same alert page.
     */
    AppRating1(Pages.AppRatingAlert,"1"),
    AppRating2(Pages.AppRatingAlert,"2"),
    AppRating3(Pages.AppRatingAlert,"3"),
    AppRating4(Pages.AppRatingAlert,"4"),
    AppRating5(Pages.AppRatingAlert,"5"),


    // Positive app rating: Google Play prompt
    AppRatingGooglePlayNow(Pages.AppRatingPositive,"positive_rate_now"),
    /**
     * The positive rating prompt reports rate now, later or never under "positive_" names.
     */
    AppRatingGooglePlayLater(Pages.AppRatingPositive,"positive_rate_later"),
    AppRatingGooglePlayNever(Pages.AppRatingPositive,"positive_no_thanks"),

    // Multiple Card Reader Modal - User Selection
    MCRAudio(Pages.MultiCardReader,"audio"),
    MCREMV(Pages.MultiCardReader,"emv"),



    /**
     * The negative rating names share the "negative_" prefix and live on their own page.
     */
    AppRatingNegativeSendFeedback(Pages.AppRatingNegative,"negative_send_feedback"),
    AppRatingNegativeContactCustomer(Pages.AppRatingNegative,"negative_swiper_contact"),
    AppRatingNegativeGotoHelp(Pages.AppRatingNegative,"negative_faqs"),
    AppRatingNegativeDismissSuggestion(Pages.AppRatingNegative,"negative_dismiss"),

    //Alert Dialogue
    PreLoginAlertAcknowledge(Pages.PreLoginAlert, "ok"),


    /**
     * Both alert pages use "ok", separated by page; the post-login alert also has "remindme".
     */
    PostLoginAlertAcknowledge(Pages.PostLoginAlert, "ok"),
    PostLoginAlertRemindMe(Pages.PostLoginAlert, "remindme"),


    TwoFAPhoneSubmit(Pages.Login2faPhone, "submit"),

    /**
     * The code page has submit and resend, while the phone page above only has submit.
     */
    TwoFACodeSubmit(Pages.Login2faCode, "submit"),
    TwoFACodeResend(Pages.Login2faCode, "resend"),

    OrderNewReaderNow(Pages.OrderNewReader, "ordernow"),
    /**
     * The semicolon after this constant closes the constant list; a new constant goes before it,
     * with this one changed to end in a comma.
     */
    OrderNewReaderNoThanks(Pages.OrderNewReader, "nothanks");


    /**
     * These two strings are plain values on the enum, not Link instances, and carry no page.
     */
    public final static String COMPLETED = "completed";
    public final static String ERROR = "error";

    /**
     * Assigned only in the constructor, once per constant; every Link method below reads it, so it
     * is the single source of the page, name and parameters each constant reports.
     */
    private Link _link;

    /**
     * Enum constructors run once per constant during class initialization, so each constant gets
     * exactly one Link; the builder is local, so no builder is shared between constants, and the
     * name and page given reach callers only through the built link.
     */
    Links(Page page, String name) {
        LinkBuilder builder = new LinkBuilder();
        builder.setName(name);
        builder.setPage(page);
        _link = builder.create();
    }

    @Override
    public Page getPage() {
        // Forwards to the built link instead of keeping its own copy of the page argument.
        return _link.getPage();
    }

    @Override
    public String getName() {
        // Forwards to the built link, so the value comes from the string given to LinkBuilder and
        // not from the enum's own name(); FPTITipOtherAmountNext, for example, goes through the
        // link set up with "done".
        return _link.getName();
    }

    @Override
    public Map<String, String> getParameters() {
        // Forwards to the built link and returns whatever map it gives; this enum neither copies
        // nor filters it.
        return _link.getParameters();
    }

    @Override
    public void setCustomParameters(Map<String, String> outParameters) {
        // Hands the caller's map to this constant's link; since each constant exists once, any
        // parameters that link keeps are seen by later callers of the same constant.
        _link.setCustomParameters(outParameters);
    }
}

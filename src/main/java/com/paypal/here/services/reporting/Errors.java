/*
 * Enumerates reportable error events, each pairing a short error name with the Page it occurs on.
 * The constructor builds one Error per constant through ErrorBuilder, and every Error method
 * delegates to that object. As a result, an Errors constant can be passed wherever an Error is
 * expected. Since each constant exists once, anything set through setCustomParameters lands on the
 * single Error shared by every use of that constant.
 */
package com.paypal.here.services.reporting;

import com.paypal.merchantcore.reporting.Error;
import com.paypal.merchantcore.reporting.ErrorBuilder;
import com.paypal.merchantcore.reporting.Page;

import java.util.Map;

public enum Errors implements Error
{
    /**
     * Names repeat across pages, e.g. error_amt_high on both PaymentOptions and Cart, so a report
     * is told apart by name plus page, not by name alone.
     */
    AmountTooHighPaymentOptions("error_amt_high", Pages.PaymentOptions),
    AmountTooLowPaymentOptions("error_amt_low", Pages.PaymentOptions),
    PaymentOptionsErrorSwipeRoam("error_swipe_roam", Pages.PaymentOptions),
    PaymentOptionsErrorSwipeSyvivia("error_swipe_syvivia", Pages.PaymentOptions),
    AmountTooHighCart("error_amt_high", Pages.Cart),
    AmountTooLowCart("error_amt_low", Pages.Cart),
    LoginPassword("error", Pages.LoginPassword),
    LoginPin("error", Pages.LoginPin),
    ReloginPassword("error", Pages.ReLoginPassword),
    ReloginPin("error", Pages.ReLoginPin),
    CartErrorSwipeRoam("error_swipe_roam", Pages.Cart),
    CartErrorSwipeSyvivia("error_swipe_syvivia", Pages.Cart),
    CashError("error", Pages.Cash),
    ManualCCEntryErrorSwipeRoam("error_swipe_roam", Pages.ManualCCEntryCard),
    ManualCCEntryErrorSwipeSyvivia("error_swipe_syvivia", Pages.ManualCCEntryCard),
    ManualCCEntryError("error", Pages.ManualCCEntryCard),
    CheckGrandChildBackError("error", Pages.CheckGrandChildBack),
    CheckGrandChildFrontError("error", Pages.CheckGrandChildFront),
    CheckinDisabledErrorCheckinConnect("error_checkin_connect", Pages.CheckinDisabled),
    CheckinEnabledChargeAmountTooHigh("amounttoohigh", Pages.CheckinEnabledCharge),
    AlertEMVErrorConnected("error_connected", Pages.FPTIEMVConnectedToReaderAlert),
    AlertEMVErrorConnecting("error_connecting", Pages.FPTIEMVConnectingToReaderAlert),
    WithdrawTooHigh("error_too_high", Pages.WithdrawProcessingPage),
    WithdrawTooLow("error_too_low", Pages.WithdrawProcessingPage),
    CustomerInfoCouldNotSave("could_not_save_customer_info", Pages.WithdrawProcessingPage),
    MerchantSalesSummaryReportError("error", Pages.ReportsSalesSummary),
    MerchantReportDetailsError("error", Pages.ReportsPaymentDetails)
    ;

    /**
     * Assigned once per constant while the enum class initializes.
     */
    private Error _error;

    /**
     * Runs once per constant as the enum initializes, so each constant gets its own Error built
     * from its name and page.
     */
    private Errors(String name, Page page)
    {
        final ErrorBuilder errorBuilder = new ErrorBuilder();
        errorBuilder.setName(name);
        errorBuilder.setPage(page);

        this._error = errorBuilder.create();
    }

    @Override
    public Page getPage()
    {
        return _error.getPage();
    }

    @Override
    public String getName()
    {
        return _error.getName();
    }

    @Override
    public Map<String, String> getParameters()
    {
        return _error.getParameters();
    }

    @Override
    public void setCustomParameters(Map<String, String> customParameters)
    {
        // Writes through to this constant's single Error, so the change applies to every user of
        // the constant.
        _error.setCustomParameters(customParameters);
    }
}

package com.paypal.here.printing;

import android.content.Context;
import android.os.Build;

import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReportDTOList;
import com.paypal.here.domain.merchant.reports.employeesales.SalesBySeller;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductSoldDTOList;
import com.paypal.here.domain.merchant.reports.productssold.Product;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;
import com.paypal.here.domain.merchant.reports.salessummary.SalesSummary;
import com.paypal.here.domain.merchant.reports.salessummary.TenderDetails;
import com.paypal.here.util.DateTimeUtils;

import java.math.BigDecimal;
import java.util.Date;

public class SalesReportGenerationUtil {

    /**
     * Shared static state that every helper reads. Each getSalesReportSummary call sets both
     * fields, so the helpers work only after such a call, and a later call replaces the values for
     * all of them.
     */
    private static boolean _isText;
    private static Context _context;

    /**
     * Creates a sales report with the given params
     * @param merchant Merchant object containing current setting data for the device
     * @param summaryData List of Sales Summary Data
     * @param itemData List of Items Sold
     * @param userData List of Users' sales
     * @param isText type of output, either HTML or plain text
     * @param ctx Context for display strings
     * @return the complete report
     */
    public static String getSalesReportSummary(IMerchant merchant, MerchantSalesSummaryReportDTO summaryData, MerchantProductSoldDTOList itemData, EmployeeSalesReportDTOList userData, boolean isText, Context ctx) {

        // These must be set before getSummaryHeader runs, because the header and every line
        // builder read _isText and _context.
        _isText = isText;
        _context = ctx;

        StringBuilder report = getSummaryHeader(merchant);
        if (summaryData != null) {
            report.append(getSalesList(merchant, summaryData));

            // The payment-type section is added only when at least one tender entry exists.
            if (summaryData.getTenderDetails() != null && !summaryData.getTenderDetails().isEmpty()) {
                //add list of sales by payment type
                report.append(getPaymentTypeList(merchant, summaryData));
            }
        }
        else {
            // With no summary data, a block of zero lines stands in, and the payment-type section
            // is skipped.
            report.append(buildEmptySalesList(merchant));
        }

        // The per-user section appears only when the first entry lists more than one seller, so a
        // single-seller report leaves it out. The first entry's getSalesBySeller() must not be
        // null.
        if (userData != null && !userData.isEmpty() && userData.get(0).getSalesBySeller().size() > 1) {
            //add list of sales by user

            report = report.append(getUserList(merchant, userData));
        }

        if (itemData != null && !itemData.isEmpty()) {
            report = report.append(getItemList(merchant, itemData));
        }

        // This closes the html tag opened in getSummaryHeader. Plain text ends with two newlines
        // instead.
        if(!isText) {
            report = report.append("</html>");
        }
        else {
            report = report.append("\n\n");
        }
        return report.toString();
    }

    /**
     * Creates opening font and title of the report
     * @return Formatted string header containing business name, device model and current time
     */
    private static StringBuilder getSummaryHeader(IMerchant merchant) {
        StringBuilder header = new StringBuilder();

        // The opening tag is added only for HTML output. getSummaryHeader must run first so the
        // tag starts the report.
        if(!_isText) {
            //set HTML styling
            header = header.append("<html style=\"font-size: 2em\">");
        }
        
        // The header holds the prepared-for label, business name, "on" label, device model and the
        // current time formatted for the device locale country, followed by two blank lines.
        header = header.append(String.format("%1$s %2$s %3$s %4$s %5$s", getStringFromID(R.string.salesreport_prepared_for), merchant.getBusinessName(), getStringFromID(R.string.salesreport_on),
                Build.MODEL,
                DateTimeUtils.getFormattedSalesHistoryDateTime(new Date(), PlatformUtil.getDeviceLocaleCountry(), _context))).append(PrinterTextFormatter.addOneLine(_isText)).append(PrinterTextFormatter.addOneLine(_isText));

        return header;
    }

    /**
     * List of summary of sales in the given duration
     * @param summaryData List of sales summary
     */
    private static String getSalesList(IMerchant merchant, MerchantSalesSummaryReportDTO summaryData) {
        StringBuilder salesList = new StringBuilder();

        for (SalesSummary saleSummary : summaryData.getSalesSummary()) {

            salesList.append(buildFormattedLine((saleSummary.getNoOfSales() + " " + getStringFromID(R.string.merchant_reports_total_gross_sales)), saleSummary.getSales(), merchant));

            salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_discounts), saleSummary.getDiscount(), merchant));
            salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_tax), saleSummary.getTax(), merchant));
            salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_tip), saleSummary.getTips(), merchant));

            salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_userinfo_total), saleSummary.getTotalCollected(), merchant));
            // This blank line separates the collected total from fees, refunds and net.
            salesList.append(PrinterTextFormatter.addOneLine(_isText));
            salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_fees), saleSummary.getFees(), merchant));
            salesList.append(buildFormattedLine((saleSummary.getNoOfRefunds() + " " + getStringFromID(R.string.salesreport_refund)), saleSummary.getRefunds(), merchant));

            salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_userinfo_net), saleSummary.getNetCollected(), merchant));
            salesList.append(PrinterTextFormatter.addOneLine(_isText));

        }
        // An empty summary list produces the same zero block as null summary data.
        if(summaryData.getSalesSummary().isEmpty()) {
            salesList.append(buildEmptySalesList(merchant));
        }

        return salesList.toString();
    }

    /**
     * List of sales summary by payment type
     * @param summaryData List of sales summary
     */
    private static String getPaymentTypeList(IMerchant merchant, MerchantSalesSummaryReportDTO summaryData) {
        StringBuilder paymentList = new StringBuilder();

        // Section titles use the two-sided alignment with an empty right side.
        paymentList.append(PrinterTextFormatter.leftRightAlignSameLine(""+getStringFromID(R.string.merchant_reports_sales_by_payment_type), "",_isText));
        paymentList.append(PrinterTextFormatter.addOneLine(_isText));

        for (TenderDetails tenderDetails : summaryData.getTenderDetails()) {
            paymentList.append(buildFormattedLine((tenderDetails.getNoOfSales() + " " + getDisplayStringForTenderType(tenderDetails.getTenderType())), tenderDetails.getTotalCollected(), merchant));
        }
        paymentList.append(PrinterTextFormatter.addOneLine(_isText));

        return paymentList.toString();
    }

    /**
     * Get display string for tender type; unknown types are shown as cash
     */
    private static String getDisplayStringForTenderType(String tenderType) {
        String displayTenderType;

        // Matching ignores case. tenderType must not be null, because equalsIgnoreCase is called
        // on it.
        if(tenderType.equalsIgnoreCase("CHIP")) {
            displayTenderType = _context.getString(R.string.merchant_reports_card_pin);
        }
        else if(tenderType.equalsIgnoreCase("CONTACTLESS_CHIP")) {
            displayTenderType = _context.getString(R.string.merchant_reports_card_contactless);
        }
        else if(tenderType.equalsIgnoreCase("SWIPE")) {
            displayTenderType = _context.getString(R.string.merchant_reports_card_swiped);
        }
        else if(tenderType.equalsIgnoreCase("KEY")) {
            displayTenderType = _context.getString(R.string.merchant_reports_card_keyed);
        }
        else if(tenderType.equalsIgnoreCase("PAYPAL")) {
            displayTenderType = _context.getString(R.string.merchant_reports_paypal);
        }
        else if(tenderType.equalsIgnoreCase("CHECK")) {
            displayTenderType = _context.getString(R.string.merchant_reports_check);
        }
        else if(tenderType.equalsIgnoreCase("SCAN")) {
            displayTenderType = _context.getString(R.string.merchant_reports_card_scan);
        }
        else {
            // Any value not matched above, including unrecognised types, is shown with the cash
            // label.
            displayTenderType = _context.getString(R.string.merchant_reports_cash);
        }

        return displayTenderType;
    }

    /**
     * List of sales summary by user, taken from the first entry of the given list.
     * @param salesData List of sales summary
     */
    private static String getUserList(IMerchant merchant, EmployeeSalesReportDTOList salesData) {
        StringBuilder userList = new StringBuilder();

        userList.append(PrinterTextFormatter.leftRightAlignSameLine(""+getStringFromID(R.string.merchant_reports_sales_by_user), "",_isText));
        userList.append(PrinterTextFormatter.addOneLine(_isText));

        // Only the first entry's sellers are listed. The caller has already checked that the list
        // is non-empty.
        for (SalesBySeller salesBySeller : salesData.get(0).getSalesBySeller()) {
            userList.append(buildFormattedLine((salesBySeller.getNoOfSales() + " " + salesBySeller.getSellerID()), salesBySeller.getTotalCollected(), merchant));
        }


        userList.append(PrinterTextFormatter.addOneLine(_isText));

        return userList.toString();
    }

    /**
     * Creates a list of product sold summary
     * @param itemData List of items sold
     */
    private static String getItemList(IMerchant merchant, MerchantProductSoldDTOList itemData) {
        StringBuilder itemList = new StringBuilder();

        itemList.append(PrinterTextFormatter.leftRightAlignSameLine(""+getStringFromID(R.string.merchant_reports_sales_by_item), "",_isText));
        itemList.append(PrinterTextFormatter.addOneLine(_isText));

        // Only the first entry's products are listed, and the caller guarantees the list is
        // non-empty. Unlike the other sections, no blank line follows. The closing tag or trailing
        // newlines come next.
        for (Product product : itemData.get(0).getProducts()) {
            itemList.append(buildFormattedLine((product.getQuantity() + " " + product.getItemName()), product.getSales(), merchant));
        }

        return itemList.toString();
    }

    /**
     * This is a helper method to retrieve String resource from the locale settings in charge of the current report
     * @return Locale specific string
     */
    private static String getStringFromID(int id) {
        // Strings resolve through the context stored for the current report, so they follow that
        // context's locale.
        return _context.getResources().getString(id);
    }

    /**
     * Special case list if there is no sales to be reported
     * @return a list of empty report given the space constraints
     */
    private static String buildEmptySalesList(IMerchant merchant) {
        StringBuilder salesList =new StringBuilder();
        // The scale is 2, so the placeholder amounts carry two decimals like real amounts.
        BigDecimal empty = new BigDecimal("0.00");

        salesList.append(buildFormattedLine(("0 " + getStringFromID(R.string.merchant_reports_total_gross_sales)), empty, merchant));

        salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_discounts), empty, merchant));
        salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_tax), empty, merchant));
        salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_tip), empty, merchant));
        salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_userinfo_total), empty, merchant));
        salesList.append(PrinterTextFormatter.addOneLine(_isText));
        salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_fees), empty, merchant));
        salesList.append(buildFormattedLine(("0 " + getStringFromID(R.string.salesreport_refund)), empty, merchant));
        salesList.append(buildFormattedLine(getStringFromID(R.string.salesreport_userinfo_net), empty, merchant));
        salesList.append(PrinterTextFormatter.addOneLine(_isText));

        return salesList.toString();
    }

    /**
     * Helper method to construct a single line given label, amount, and currency symbol
     * @param label name of the data such as "Tax"
     * @param amount monetary value of the label
     * @return prepared string line containing the contents of the previous parameters
     */
    private static String buildFormattedLine(String label, BigDecimal amount, IMerchant merchant) {
        // The absolute value is formatted and the sign is shown as parentheses instead of a minus.
        // For example, -5.00 is formatted from 5.00, gets the currency symbol, and is then
        // wrapped.
        String displayAmt = BigDecimalUtils.formatAsString(amount.abs());
        displayAmt = addCurrencySymbol(displayAmt, merchant);
        //If negative amount or a discount item: wrap amount in parentheses
        if(amount.compareTo(BigDecimal.ZERO) == -1 || getStringFromID(R.string.salesreport_discounts).equals(label)){
            displayAmt = addParentheses(displayAmt);
        }
        // A colon is appended to every label before fitting.
        return PrinterTextFormatter.fitTextToMinimalLines((label+":"), displayAmt, _isText);
    }

    /**
     * Helper string formatting function that adds audience specific currency symbol to the amount
     * @param amount value to have a symbol added to
     * @param merchant contains locale settings for the user
     */
    private static String addCurrencySymbol(String amount, IMerchant merchant) {

        // The format resource receives the symbol first and the amount second, so each locale's
        // string decides where the symbol goes.
        return String.format(getStringFromID(R.string.salesreport_currency_amount), merchant.getCurrencySymbol(), amount);
    }

    /**
     * Locale specific formatting function that wraps the given text in parentheses
     */
    private static String addParentheses(String text) {
        return String.format(getStringFromID(R.string.salesreport_wrap_parens), text);
    }

}

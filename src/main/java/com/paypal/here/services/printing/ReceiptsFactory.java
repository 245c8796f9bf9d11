/*
 * Builds printable receipt and sales-report text by choosing a transaction type and a copy
 * version, then passing them to the text generators together with the printing service's text-only
 * flag. The invoice overloads split on refund history. A refunded invoice goes through a map from
 * formatted refund date to refund amount, and the summed size of those amounts, compared with the
 * grand total, picks a partial or full refund. Any other invoice goes straight to the generator
 * with the last transaction's card and its cancelled and failed flags. Overloads that take no copy
 * version print ALL copies.
 */
package com.paypal.here.services.printing;

import android.content.Context;

import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.domain.invoicing.RefundDetails;
import com.paypal.here.domain.invoicing.RefundHistory;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReportDTOList;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductSoldDTOList;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.printing.PrinterTextGenerator;
import com.paypal.here.printing.SalesReportGenerationUtil;
import com.paypal.here.services.printing.PrintingService.ReceiptCopyVersion;
import com.paypal.here.services.printing.PrintingService.ReceiptTransactionType;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReceiptsFactory {

    /**
     * Private so that the stateless class is used only through its static methods.
     */
    private ReceiptsFactory(){
        // nothing to do here
    }

	/**
	 * Builds sales report text, not a receipt: the summary, products sold and employee sales pass
	 * through unchanged, and only the text-only flag comes from the printing service.
	 */
	public static String createReceiptData(Context context, PrintingService printingService, MerchantSalesSummaryReportDTO reportDTO, 
			MerchantProductSoldDTOList merchantProductSoldDTOList, EmployeeSalesReportDTOList employeeSalesReportDTOList, IMerchant merchant) {
		return SalesReportGenerationUtil.getSalesReportSummary(merchant, reportDTO, merchantProductSoldDTOList, employeeSalesReportDTOList, printingService.isPrinterTextOnly(), context);
    }
	
	public static String createReceiptData(IMerchant merchant, PrintingService printingService, ITaxService taxService, PPHInvoice invoice) {
		// Any non-null refund history counts here, even an empty one; an empty history gives an
		// empty refunds map, and the map overload then prints a SALES receipt.
		boolean isRefundedInvoice = invoice.getRefundHistory() != null;
		
		// The non-refund branch passes the last transaction's card, which may be null, along with
		// the cancelled and failed flags.
		String receipt = isRefundedInvoice 
			? createReceiptData(merchant, printingService, taxService, invoice, getRefundsMap(invoice)) 
			: PrinterTextGenerator.getReceiptData(merchant,
                                                  taxService,
                                                  invoice,
                                                  getSecureCreditCard(invoice),
                                                  PrintingService.ReceiptCopyVersion.ALL,
                                                  PrintingService.ReceiptTransactionType.SALES,
                                                  invoice.isCancelled(),
                                                  invoice.isFailed(),
                                                  printingService.isPrinterTextOnly());
		return receipt;
	}

    /**
     * Returns null when the invoice has no last transaction record, so callers must accept a
     * missing card.
     */
    private static SecureCreditCard getSecureCreditCard(PPHInvoice invoice) {
        return invoice.getLastTransactionRecord() != null ? invoice.getLastTransactionRecord().getSecureCreditCard() : null;
    }

    /**
     * Always returns a map, empty when there is no refund history; each refund becomes one entry
     * from its formatted date to its amount.
     */
    private static Map<String, Double> getRefundsMap(PPHInvoice invoice){
		Map<String, Double> refunds = new HashMap<String, Double>();
		RefundHistory refundHistoryDto = invoice.getRefundHistory();
		if (refundHistoryDto != null) {
			
			for (RefundDetails refundDetails : refundHistoryDto.getRefundHistory())	{
				
				Date refundDateInUTC = refundDetails.getDate();
				
				BigDecimal refundAmount = BigDecimalUtils.formatAsBigDecimal(refundDetails.getAmount());
				
				// Keys hold the date to the second with a literal T and Z, so two refunds that
				// format to the same second share a key, and the later one replaces the earlier.
				refunds.put(DateTimeUtils.formatCustomDate("yyyy-MM-dd'T'HH:mm:ss'Z'", refundDateInUTC), refundAmount.doubleValue());
			}
		} 
		return refunds;
	}
	
	/**
	 * We are sending a map of String and Double.
	 * The String is DateOfRefund
	 * The Double is AmountOfRefund
	 */
	public static String createReceiptData(IMerchant merchant, PrintingService printingService, ITaxService taxService, PPHInvoice invoice, Map<String, Double> refunds) {
        // Stays SALES when refunds is null or empty.
        ReceiptTransactionType receiptTransactionType = ReceiptTransactionType.SALES;
        if (refunds != null && !refunds.isEmpty()) {
            Iterator<Map.Entry<String, Double>> it = refunds.entrySet().iterator();
            // The map is known to be non-empty here, so the first value seeds the sum and the loop
            // adds the rest.
            Double totalRefunded = it.next().getValue();
            while (it.hasNext()) {
                totalRefunded += it.next().getValue();
            }
            Double originalInvoiceAmount = BigDecimalUtils.formatAsAmount(invoice.getGrandTotal()).doubleValue();
            // Math.abs lets refunds be stored as negative or positive amounts. For example,
            // refunds of 3.00 and 5.00 on a 10.00 grand total sum to 8.00, which is below 10.00
            // and gives PARTIAL_REFUND; a total of 10.00 or more gives FULL_REFUND.
            receiptTransactionType = Math.abs(totalRefunded) < originalInvoiceAmount ?
                    ReceiptTransactionType.PARTIAL_REFUND : ReceiptTransactionType.FULL_REFUND;
        }
        
        return PrinterTextGenerator.getReceiptData(merchant,
                                                   taxService,
                                                   invoice,
                                                   refunds,
												   ReceiptCopyVersion.ALL,
                                                   receiptTransactionType,
                                                   printingService.isPrinterTextOnly());
	}
    
	/**
	 * Works like the invoice overload without a copy version, but prints only the requested copy,
	 * and an empty refund history counts as not refunded.
	 */
	public static String createReceiptData(IMerchant merchant, PrintingService printingService, ITaxService taxService, PPHInvoice invoice, ReceiptCopyVersion receiptCopy) {

        boolean isRefundedInvoice = false;

        RefundHistory refundHistoryDto = invoice.getRefundHistory();
        if (refundHistoryDto != null && !refundHistoryDto.getRefundHistory().isEmpty()) {
            isRefundedInvoice = true;
        }

		String receipt;
		if (isRefundedInvoice) {
			receipt = createReceiptData(merchant, printingService, taxService, invoice, getRefundsMap(invoice), receiptCopy);
		} else {
			// without a refund history, the receipt details tell whether this was a refund
			ReceiptTransactionType receiptTransactionType = ReceiptTransactionType.SALES;
			// Without refund history the receipt details decide: REFUND gives FULL_REFUND and
			// REFUND_PARTIAL gives PARTIAL_REFUND, while null details, a null type or any other
			// type keep SALES.
			ReceiptDetails receiptDetails = invoice.getReceiptDetails();
			if (receiptDetails != null && receiptDetails.getTransactionType() != null) {
				if (receiptDetails.getTransactionType().equals(ReceiptDetails.TransactionType.REFUND)) {
					receiptTransactionType = ReceiptTransactionType.FULL_REFUND;
				}
				if (receiptDetails.getTransactionType().equals(ReceiptDetails.TransactionType.REFUND_PARTIAL)) {
					receiptTransactionType = ReceiptTransactionType.PARTIAL_REFUND;
				}
			}
			receipt = PrinterTextGenerator.getReceiptData(merchant,
                                                    taxService,
                                                    invoice,
                                                    getSecureCreditCard(invoice),
                                                    receiptCopy,
                                                    receiptTransactionType,
                                                    invoice.isCancelled(),
                                                    invoice.isFailed(),
                                                    printingService.isPrinterTextOnly());
		}
		return receipt;
	}

    /**
	 * We are sending a map of String and Double.
	 * The String is DateOfRefund
	 * The Double is AmountOfRefund
	 */
	public static String createReceiptData(IMerchant merchant, PrintingService printingService, ITaxService taxService, PPHInvoice invoice, Map<String, Double> refunds, ReceiptCopyVersion receiptCopy) {
		// Uses the same type choice as the map overload without a copy version: SALES for a null
		// or empty map, otherwise partial or full by the absolute refund total.
		ReceiptTransactionType receiptTransactionType = ReceiptTransactionType.SALES;
		if (refunds != null && !refunds.isEmpty()) {
			Iterator<Map.Entry<String, Double>> it = refunds.entrySet().iterator();
			Double totalRefunded = it.next().getValue();
			while (it.hasNext()) {
				totalRefunded += it.next().getValue();
			}
			Double originalInvoiceAmount = BigDecimalUtils.formatAsAmount(invoice.getGrandTotal()).doubleValue();
			receiptTransactionType = Math.abs(totalRefunded) < originalInvoiceAmount ?
					ReceiptTransactionType.PARTIAL_REFUND : ReceiptTransactionType.FULL_REFUND;
		}

		// Unlike the non-refund path, this passes no card and no cancelled or failed flags; the
		// refunds map itself goes to the generator.
		return PrinterTextGenerator.getReceiptData(merchant,
                                                   taxService,
                                                   invoice,
                                                   refunds,
                                                   receiptCopy,
                                                   receiptTransactionType,
                                                   printingService.isPrinterTextOnly());
	}

}

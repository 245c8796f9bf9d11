/*
 * Strategy for turning a report body string into a MerchantReportDTO, or for building an empty
 * one.
 */
package com.paypal.here.services.merchant.reports;

import com.paypal.here.domain.merchant.reports.MerchantReportDTO;

public interface MerchantReportResponseHandler<T> {
    public MerchantReportDTO<T> parse(String response);
    public MerchantReportDTO<T> createBlankResponse();
}

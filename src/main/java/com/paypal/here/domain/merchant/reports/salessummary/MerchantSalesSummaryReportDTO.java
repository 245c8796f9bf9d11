/*
 * Top-level sales summary report: a timezone string and three lists of chart points, summary rows
 * and per-tender rows. Its getters and setters store and return the given references with no
 * checks. Nothing here parses the timezone, and nothing keeps the lists consistent with each
 * other.
 */
package com.paypal.here.domain.merchant.reports.salessummary;

import java.util.List;

/**
 * Sales report info DTO
 *
 */
public class MerchantSalesSummaryReportDTO {

    private String _timezone;
    private List<Chart> _chart;
    private List<SalesSummary> _salesSummary;
    private List<TenderDetails> _tenderDetails;

    public String getTimezone() {
        return _timezone;
    }

    public void setTimezone(String timezone) {
        this._timezone = timezone;
    }

    public List<Chart> getChart() {
        return _chart;
    }

    public void setChart(final List<Chart> chart) {
        this._chart = chart;
    }

    public List<SalesSummary> getSalesSummary() {
        return _salesSummary;
    }

    public void setSalesSummary(final List<SalesSummary> salesSummary) {
        this._salesSummary = salesSummary;
    }

    public List<TenderDetails> getTenderDetails() {
        return _tenderDetails;
    }

    public void setTenderDetails(final List<TenderDetails> tenderDetails) {
        this._tenderDetails = tenderDetails;
    }
}

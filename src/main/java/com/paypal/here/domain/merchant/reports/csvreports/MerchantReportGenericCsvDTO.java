package com.paypal.here.domain.merchant.reports.csvreports;

/**
 * The text of a CSV report as the server sent it.
 */
public class MerchantReportGenericCsvDTO {

    private String _csvData;

    public String getCsvData() {
        return _csvData;
    }

    public void setCsvData(String csvData) {
        _csvData = csvData;
    }
}

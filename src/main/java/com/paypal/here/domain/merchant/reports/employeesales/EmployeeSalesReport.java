/*
 * One period of the employee sales report: its start and end dates and the sales per seller. The
 * fields are package-private and have no setters.
 */
package com.paypal.here.domain.merchant.reports.employeesales;

import java.util.Date;
import java.util.List;

/**
 * Sales by seller for one report period.
 */
public class EmployeeSalesReport {
    Date _date;
    Date _endDate;
    List<SalesBySeller> _salesBySeller;

    public Date getDate() {
        return _date;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public List<SalesBySeller> getSalesBySeller() {
        return _salesBySeller;
    }
}

package com.paypal.here.domain.merchant.reports.employeesales;

import java.util.ArrayList;

/**
 * The employee sales reports of one request, one per period.
 */
public class EmployeeSalesReportDTOList extends ArrayList<EmployeeSalesReport> {
}

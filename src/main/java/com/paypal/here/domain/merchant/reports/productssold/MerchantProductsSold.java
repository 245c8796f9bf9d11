/*
 * Holds a product-sales report: a start date, an end date and a list of Product rows. Getters and
 * setters apply no checks, and because the fields are package-private, code in this package can
 * use them directly.
 */
package com.paypal.here.domain.merchant.reports.productssold;

import java.util.Date;
import java.util.List;

/**
 * Report info DTO for product sales
 *
 */
public class MerchantProductsSold {
    Date _date;
    Date _endDate;
    List<Product> _products;

    public Date getDate() {
        return _date;
    }

    public void setDate(final Date date) {
        _date = date;
    }

    public List<Product> getProducts() {
        return _products;
    }

    public void setProducts(final List<Product> products) {
        _products = products;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(final Date endDate) {
        _endDate = endDate;
    }

}

package com.paypal.here.domain.merchant.reports.productssold;

import java.util.ArrayList;

/**
 * The products-sold reports of one request, one per period.
 */
public class MerchantProductSoldDTOList extends ArrayList<MerchantProductsSold> {
}

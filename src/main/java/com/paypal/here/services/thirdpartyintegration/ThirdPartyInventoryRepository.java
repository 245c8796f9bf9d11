/*
 * Stores pending third-party ItemsDTO entries, keyed by String, through GenericRepository.
 */
package com.paypal.here.services.thirdpartyintegration;

import com.paypal.android.base.commons.dao.GenericRepository;
import com.paypal.here.domain.shopping.ItemsDTO;

public class ThirdPartyInventoryRepository extends GenericRepository<ItemsDTO, String> {
}

/*
 * Model for the side navigation menu. It adds the business image URL, a freshly uploaded logo, the
 * business name, the current sale amount, the login and a version string to the merchant locale
 * model built from the active merchant. Each property is marked NotEmpty for validation.
 */
package com.paypal.here.activities.navmenu;

import android.graphics.Bitmap;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.activities.merchantlocaleinfo.MerchantLocaleInfoModel;
import com.paypal.here.domain.merchant.IMerchant;

public class NavMenuModel extends MerchantLocaleInfoModel{
	
	@NotEmpty
	public final Property<String> imageURL = new Property<String>("BUSINESS_IMAGE_URL", this);
	/**
	 * Held as a Bitmap rather than a URL, so a logo uploaded in this session can be shown without
	 * loading it again.
	 */
	@NotEmpty
	public final Property<Bitmap> uploadedLogo = new Property<Bitmap>("RECENTLY_UPLOADED_BUSINESS_IMAGE", this);
	@NotEmpty
	public final Property<String> businessName = new Property<String>("BUSINESS_NAME", this);
	/**
	 * Boxed Double, matching the presenter's setCurrentSaleAmount parameter.
	 */
	@NotEmpty
	public final Property<Double> currentSaleAmount = new Property<Double>("CURRENT_SALE_AMOUNT", this);
	@NotEmpty
	public final Property<String> login = new Property<String>("LOG_IN", this);
	@NotEmpty
	public final Property<String> version = new Property<String>("VERSION", this);
	

    public NavMenuModel(IMerchant merchant) {
        super(merchant);
        // Java initialises the property fields before this line runs, so validation sees all six.
        tryInitValidation();
    }
    
}

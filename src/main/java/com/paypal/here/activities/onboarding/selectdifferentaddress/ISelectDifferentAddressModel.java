/*
 * Model contract for picking one of the user's addresses: the view fills ADDRESS and ADDRESS_ID
 * from the chosen entry and raises ADDRESS_SELECT, and the controller reads both values back.
 */
package com.paypal.here.activities.onboarding.selectdifferentaddress;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.merchant.sdk.domain.Address;

import java.util.List;

public interface ISelectDifferentAddressModel extends IModel {

	public enum Actions implements EventType {ADDRESS_SELECT};

	/**
	 * Interface fields are implicitly public static final, so this key is as public as the others
	 * even though the modifier is omitted.
	 */
	static final String ADDRESS_ID = "addressid";
	public String getAddressID();
	public void setAddressID(String addressID);

	// Selected address
	public static final String ADDRESS = "address";
	public String getAddress();
	public void setAddress(String address);

    // list of user addresses
	public static final String ADDRESS_LIST = "addresslist";
	public List<Address> getAddressList();
	public void setAddressList(List<Address> list);

}

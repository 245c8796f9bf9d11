/*
 * Stores the selected address text, its ID and the address list in DefaultModel's value map under
 * the keys declared in ISelectDifferentAddressModel; each getter casts the stored value back to
 * its type.
 */
package com.paypal.here.activities.onboarding.selectdifferentaddress;

import com.paypal.android.base.commons.patterns.mvc.model.DefaultModel;
import com.paypal.merchant.sdk.domain.Address;

import java.util.List;

public class SelectDifferentAddressModel extends DefaultModel implements ISelectDifferentAddressModel {

	@Override
	public String getAddress() {
		return (String) getValue(ISelectDifferentAddressModel.ADDRESS);
	}

	@Override
	public void setAddress(String address) {
		setValue(ISelectDifferentAddressModel.ADDRESS, address);
	}

	@Override
	public List<Address> getAddressList() {
		// Unchecked cast: the element type is not verified here, so a wrongly typed list fails
		// only when its elements are read.
		return (List<Address>) getValue(ADDRESS_LIST);
	}

	@Override
	public void setAddressList(List<Address> list) {
		setValue(ADDRESS_LIST, list);
	}

	@Override
	public String getAddressID() {
		return (String) getValue(ADDRESS_ID);
	}

	@Override
	public void setAddressID(String addressID) {
		setValue(ADDRESS_ID, addressID);
	}

}

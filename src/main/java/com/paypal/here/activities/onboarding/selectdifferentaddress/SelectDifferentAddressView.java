/*
 * List screen that shows the model's addresses and, on a tap, formats the chosen address into one
 * multi-line string, stores it with its ID in the model, and raises ADDRESS_SELECT.
 */
package com.paypal.here.activities.onboarding.selectdifferentaddress;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.paypal.android.base.commons.patterns.mvc.view.DefaultView;
import com.paypal.here.R;
import com.paypal.here.activities.AddressListAdapter;
import com.paypal.merchant.sdk.domain.Address;

import java.util.List;

public class SelectDifferentAddressView extends DefaultView<ISelectDifferentAddressModel, FrameLayout> {

	/**
	 * This is the same list instance that is given to the adapter, so a click position maps
	 * directly to an entry here.
	 */
	private List<Address> _addressListData;

	private ListView _addressList;
	private AddressListAdapter _adapter;

	public SelectDifferentAddressView() {
		super(R.layout.select_different_address);
	}

	@Override
	protected void initLayout() {
		_addressList = findViewById(R.id.address_list, ListView.class);
		_addressListData = _model.getAddressList();

		_adapter = new AddressListAdapter(this, _addressListData);
		_addressList.setAdapter(_adapter);

		_addressList.setOnItemClickListener(new OnAddressClickListener());
	}

	class OnAddressClickListener implements AdapterView.OnItemClickListener {
		private OnAddressClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Address selectedAddress = _addressListData.get(position);
			// For example, line1 A, line2 B, city C, state S and postal P give A\nB\nC, S P; when
			// line2 is empty its separator is dropped as well, giving A\nC, S P with no blank
			// line.
			String line = selectedAddress.getLine2().equalsIgnoreCase("") ? "" : "\n";

			String fullAddress = selectedAddress.getLine1() + line + selectedAddress.getLine2() + "\n"
					+ selectedAddress.getCity() + ", " + selectedAddress.getState() + " " + selectedAddress.getPostalCode() ;

			_model.setAddress(fullAddress);
			_model.setAddressID(selectedAddress.getId());


			// Both model values are set before this call because the controller reads them as soon
			// as it handles the event.
			notifyViewListener(SelectDifferentAddressView.this, ISelectDifferentAddressModel.Actions.ADDRESS_SELECT);

		}
	}


}

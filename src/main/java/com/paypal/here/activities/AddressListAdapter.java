/*
 * Feeds a list of Address objects to a list widget: the count and items come straight from the
 * list, and each row is inflated from address_list_layout and filled with a multi-line address
 * string.
 */
package com.paypal.here.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.R;
import com.paypal.merchant.sdk.domain.Address;

import java.util.List;

/**
 * Adapter showing a list of addresses
 *
 */

public class AddressListAdapter extends BaseAdapter {

    private LayoutInflater _inflater;
    private Address _address;
    private String _addressString;
    private List<Address> _addressList;

    public AddressListAdapter(final IView view, final List<Address> addressList){
        _inflater = (LayoutInflater)view.getView().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _addressList = addressList;
    }

    @Override
    public int getCount() {
        return _addressList.size();
    }

    @Override
    public Object getItem(final int i) {
        return _addressList.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(final int i, final View view, final ViewGroup viewGroup) {
        // A new row is inflated on every call with no parent, and the view argument passed in is
        // not reused.
        final View vi = _inflater.inflate(R.layout.address_list_layout, null);

        fillAddress(vi, _addressList.get(i));

        return vi;
    }

     private void fillAddress(final View view, final Address address){

        _address = address;

        // Line2 gets a preceding newline only when it is non-empty, so a blank second line leaves
        // no gap: line1 "L1", line2 "", city "C", state "S", code "Z" gives "L1\nC, S Z". The
        // string and address fields are overwritten for each row, so they hold only the last one
        // filled.
        _addressString = _address.getLine1() +
                (_address.getLine2().equalsIgnoreCase("")? "" : "\n") +
                _address.getLine2() + "\n" +
                _address.getCity() + ", " + _address.getState() + " " +
                _address.getPostalCode();

        final TextView addressView = (TextView) view.findViewById(R.id.address);
        addressView.setText(_addressString);
    }
}

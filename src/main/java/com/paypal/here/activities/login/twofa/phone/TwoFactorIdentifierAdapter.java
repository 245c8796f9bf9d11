/*
 * Adapts a list of identifiers to a spinner, showing each one's display text in both the closed
 * spinner and its dropdown.
 */
package com.paypal.here.activities.login.twofa.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.paypal.here.R;
import com.paypal.here.domain.merchant.TwoFactorAuthenticationIdentifier;

import java.util.List;

public class TwoFactorIdentifierAdapter extends ArrayAdapter<TwoFactorAuthenticationIdentifier> {
    private Context _context;
    private int _layoutResourceId;
    /**
     * getItem and getCount read this list directly, so the rows, the count and the selected item
     * all come from the same list.
     */
    private List<TwoFactorAuthenticationIdentifier> _twoFactorAuthenticationIdentifiers;


    public TwoFactorIdentifierAdapter(Context context, int layoutResourceId, List<TwoFactorAuthenticationIdentifier>
        twoFactorAuthenticationIdentifiers) {
        super(context, layoutResourceId, twoFactorAuthenticationIdentifiers);
        _context = context;
        _layoutResourceId = layoutResourceId;
        _twoFactorAuthenticationIdentifiers = twoFactorAuthenticationIdentifiers;
    }

    @Override
    public TwoFactorAuthenticationIdentifier getItem(int position) {
        return _twoFactorAuthenticationIdentifiers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows are built the same way as the selected row.
        return initView(position, convertView);
    }

    @Override
    public int getCount() {
        return _twoFactorAuthenticationIdentifiers.size();
    }

    /**
     * Reuses convertView when one is given, otherwise inflates the left-aligned dropdown item
     * layout, then writes the identifier's display text into it.
     */
    private View initView(int position, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the row is inflated without a parent's layout parameters.
            convertView = inflater.inflate(R.layout.element_spinner_dropdown_item_left, null);
        }
        // The inflated layout must contain a TextView with the id android.R.id.text1.
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(_twoFactorAuthenticationIdentifiers.get(position).getTokenIdentifierDisplay());
        return convertView;
    }

}

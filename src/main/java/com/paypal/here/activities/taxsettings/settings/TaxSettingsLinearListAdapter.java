/*
 * Supplies rows for a LinearLayout-based list of tax rates. Each row shows the rate's name and its
 * percentage formatted for the merchant's country, and the default rate's name gets a marker
 * appended. setTaxList swaps the backing list, and getCount, getItem and getView always read
 * whichever list is current.
 */
package com.paypal.here.activities.taxsettings.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.domain.Country;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.ui.adapter.ABSLinearListAdapter;

import java.util.List;

public class TaxSettingsLinearListAdapter extends ABSLinearListAdapter<TaxRate> {

    private final Context _context;
    private final LayoutInflater _inflater;
    private List<TaxRate> _taxList;
    private Country _country;

    public TaxSettingsLinearListAdapter(Context context, List<TaxRate> taxList, LinearLayout linearLayout, Country merchantCountry) {
        super(linearLayout);
        this._context = context;
        this._inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._taxList = taxList;
        this._country = merchantCountry;
    }

    /**
     * Only the list reference is replaced; nothing in this method redraws rows already on screen.
     */
    public void setTaxList(List<TaxRate> updatedTaxList) {
        _taxList = updatedTaxList;
    }

    @Override
    public int getCount() {
        return _taxList.size();
    }

    @Override
    public TaxRate getItem(int position) {
        return _taxList.get(position);
    }

    @Override
    public View getView(int i) {
        // A new row is inflated with no parent on every call, so no earlier row is ever reused.
        View rowview = _inflater.inflate(R.layout.tax_list_item, null);
        TextView taxName = (TextView) rowview.findViewById(R.id.tax_label);
        TextView taxRate = (TextView) rowview.findViewById(R.id.tax_rate);
        TaxRate taxRateObj = _taxList.get(i);
        // The rate is formatted with the merchant's country, so the same rate may be written
        // differently in different countries.
        String rate = TaxRate.Formatter.taxRateAsStrippedPercent(taxRateObj.getRateAsPercent(), _country);
        taxName.setText(taxRateObj.getName());
        taxRate.setText(rate);
        // For the default rate, a space and the indicator string are added after the name; a rate
        // named "VAT" shows as "VAT", a space, then the indicator.
        if (taxRateObj.isDefault()) {
            taxName.setText(taxName.getText().toString()
                    + " " + _context.getResources().getString(R.string.DefaultIndicatorOnTaxRate));
        }
        return rowview;
    }
}

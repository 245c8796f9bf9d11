package com.paypal.here.activities.manageitem;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of formatted tax rate strings, in the order of the screen's tax list, so a
 * spinner position is also a tax list index.
 */
public class TaxSpinnerAdapter extends ArrayAdapter<String> {

    public TaxSpinnerAdapter(Context context, int resource, List<String> taxRateList) {
        // A copy, so setTaxRateList can replace the entries whatever list the caller handed in.
        super(context, resource, new ArrayList<String>(taxRateList));
    }

    /**
     * Replaces the shown tax rates; the caller then calls notifyDataSetChanged.
     */
    public void setTaxRateList(List<String> taxRateList) {
        setNotifyOnChange(false);
        clear();
        addAll(taxRateList);
    }
}

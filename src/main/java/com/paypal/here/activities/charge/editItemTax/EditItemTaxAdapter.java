/*
 * Fills the tax-editing list. Each row shows an invoice item's name, an optional description, and
 * a spinner of every tax rate in the model, preselected at the item's current rate. The
 * constructor takes the item list from the model's shoppingList and reverses it in place, and
 * notifyDataSetChanged reloads it from the model before redrawing. Picking a rate in a row's
 * spinner records it in the model under the item's inventory id, which the spinner carries as its
 * plain tag. The image callbacks store a downloaded or default bitmap on an item and refresh the
 * list.
 */
package com.paypal.here.activities.charge.editItemTax;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.manageitem.TaxSpinnerAdapter;
import com.paypal.here.commons.dto.InvoiceItemDTO;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.util.BitmapUtils;
import com.paypal.here.util.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditItemTaxAdapter extends BaseAdapter
{
    private final Context _context;
    private final LayoutInflater _layoutInflater;
    private List<InvoiceItemDTO> _shoppingItemsList;
    private final EditItemTaxModel _model;
    private Country _country;

    public EditItemTaxAdapter(Context context, LayoutInflater inflater, EditItemTaxModel model, Country country)
    {
        _context = context;
        _model = model;
        _shoppingItemsList = _model.shoppingList.value();
        // Reverses the list in place, so rows appear in the reverse of the order value() returned.
        Collections.reverse(_shoppingItemsList);
        _layoutInflater = inflater;
        _country = country;
    }

    @Override
    public int getCount()
    {
        return _shoppingItemsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _shoppingItemsList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        InvoiceItemDTO itemDTO = _shoppingItemsList.get(position);

        // A row is inflated only when no recycled view is passed in. Its child views are cached in
        // a ViewHolder under the view_holder tag, so recycled rows skip findViewById.
        if (convertView == null) 
        {
            convertView = _layoutInflater.inflate(R.layout.spinner, null);
            holder = new ViewHolder();

            holder._name = (TextView) convertView.findViewById(R.id.spinner_label);
            holder._description = (TextView) convertView.findViewById(R.id.spinner_label_description);
            holder._name.setHint(_context.getString(R.string.manual_entry_default_item_name));
            holder._taxes = (Spinner) convertView.findViewById(R.id.spinner);

            convertView.setTag(R.id.view_holder, holder);
        }
        else 
        {
            holder = (ViewHolder) convertView.getTag(R.id.view_holder);
        }

        // All three parts of the row are set on every call, because a recycled row still shows the
        // previous item's data.
        setProductName(holder._name, itemDTO);
        setProductDescription(holder._description, itemDTO);
        updateTaxSpinner(itemDTO, holder._taxes);
        return convertView;
    }

    private void setProductName(TextView name, InvoiceItemDTO itemDTO)
    {
        name.setText(itemDTO.getName());
    }

    private void setProductDescription(TextView description, InvoiceItemDTO itemDTO)
    {
        String desc = itemDTO.getDescription();

        // An empty description hides the line with GONE so the row collapses. The text is also
        // cleared so a recycled row keeps nothing stale.
        if ( StringUtils.isNotEmpty(desc) )
        {
            description.setText(desc);
            description.setVisibility(View.VISIBLE);
        }
        else
        {
            description.setText("");
            description.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The list is re-read from the model before the base notification, so getCount and getView
        // work on the current items.
        refreshList();
        super.notifyDataSetChanged();
    }

    private void refreshList()
    {
        _shoppingItemsList = _model.shoppingList.value();
    }

    private void updateTaxSpinner(InvoiceItemDTO item, Spinner taxSpinner)
    {
        List<TaxRate> allTaxRates = _model.taxList.value();
        // The spinner entries are built from the same taxList, in the same order, so spinner
        // position i is taxList index i; TaxRateSelectionListener relies on this.
        List<String> allTaxRateStrings = getFormattedTaxList();

        TaxSpinnerAdapter adapter =
                new TaxSpinnerAdapter(_context, R.layout.element_spinner_selected_item_right, allTaxRateStrings);
        taxSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.element_spinner_dropdown_item);
        // An item with no rate is matched to TaxRate.NO_TAX, which the presenter puts first in
        // taxList, so such items preselect position 0. indexOf compares with TaxRate.equals and
        // gives -1 when no entry matches.
        int taxIndex = allTaxRates.indexOf(item.getTaxRate() != null ? item.getTaxRate() : TaxRate.NO_TAX);
        // The untagged slot holds the inventory id, which the listener reads back as a Long. The
        // keyed tag holds the item name for UI automation.
        taxSpinner.setTag(item.getInventoryId());
        taxSpinner.setTag(R.id.ui_automation_tag, item.getName());
        // The selection is set before the listener is attached. A Spinner still reports its
        // initial selection to the listener after layout, which is why the listener ignores its
        // first call.
        taxSpinner.setSelection(taxIndex);
        // Each bind gets a new listener, and each listener has its own first-call flag.
        taxSpinner.setOnItemSelectedListener(new TaxRateSelectionListener());
        adapter.notifyDataSetChanged();
    }

    private List<String> getFormattedTaxList()
    {
        List<TaxRate> rawTaxRates = _model.taxList.value();
        List<String> displayTaxRates = new ArrayList<>();

        for (int i = 0; i < rawTaxRates.size(); i++)
        {
            TaxRate taxRate = rawTaxRates.get(i);
            String formattedPercent = TaxRate.Formatter.taxRateAsStrippedPercent(taxRate.getRateAsPercent(), _country);

            // Ids -2 and -1 get special labels: -2 shows the rate's own name with no percent, and
            // -1 shows the localized no-tax text. Any other id shows the name and stripped percent
            // through the AddItem_tax_name_rate format.
            if (taxRate.getId() == -2)
            {
                displayTaxRates.add(i, taxRate.getName());  //custom tax rate
            }
            else if (taxRate.getId() == -1)
            {
                displayTaxRates.add(i, _context.getString(R.string.NoTaxSetting));
            }
            else
            {
                String formattedTaxText = String.format(_context.getString(R.string.AddItem_tax_name_rate),
                        taxRate.getName(), formattedPercent);
                displayTaxRates.add(i, formattedTaxText);
            }
        }

        return displayTaxRates;
    }

    /**
     * ////////////////////////////////////////////////////////////////////////////////////////////
     * Helper classes
     */
    class ItemImageCallback implements ImageDownloader.Callback 
    {
        private InvoiceItemDTO _cartItem;

        public ItemImageCallback(InvoiceItemDTO item)
        {
            _cartItem = item;
        }

        @Override
        public void invoke(ImageView imageView, Bitmap image) 
        {
            // A downloaded image is stored on the item. When none arrives, the bundled default
            // drawable is decoded through BitmapUtils and stored instead. Both paths end in
            // notifyDataSetChanged, which also reloads the item list from the model.
            if (image != null)
            {
                _cartItem.setImage(image);
                notifyDataSetChanged();
            }
            else
            {
                // no image was downloaded, so decode the default image instead
                BitmapUtils.getBitmap(_context,
                        R.drawable.image_default_48, new OnDecodeBitmapComplete(_cartItem));
            }
        }

        class OnDecodeBitmapComplete implements BitmapUtils.BitmapUtilsClosure
        {
            private InvoiceItemDTO _product;

            public OnDecodeBitmapComplete(InvoiceItemDTO product)
            {
                _product = product;
            }

            @Override
            public void onGetBitmapComplete(Bitmap bitmap)
            {
                _product.setImage(bitmap);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the cached child views of one row, stored as a tag on the row's root view.
     */
    static class ViewHolder
    {
        private TextView _name;
        private TextView _description;
        private Spinner _taxes;
    }

    class TaxRateSelectionListener implements AdapterView.OnItemSelectedListener
    {
        /**
         * Stays false until the first onItemSelected call. That call is swallowed so the spinner's
         * initial selection is not recorded as an edit.
         */
        private boolean _isInitialized;

        public TaxRateSelectionListener() {_isInitialized = false;}

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            if (!_isInitialized)
            {
                _isInitialized = true;
            }
            else
            {
                // Reads back the inventory id that updateTaxSpinner put on the spinner's tag.
                // Position i indexes taxList directly because the spinner entries were built from
                // it in the same order.
                long inventoryId =  (Long)adapterView.getTag();
                List<TaxRate> taxRateList = _model.taxList.value();
                // Every recorded edit sets the model's editedTaxRates property again, and the
                // presenter's modelChanged counts each of these changes.
                _model.setEditedTaxRate(inventoryId, taxRateList.get(i));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
            // Do nothing
        }
    }
}
